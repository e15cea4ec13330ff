/*
 * Click handler that closes CheckrateActivity by finishing it, whichever view was clicked.
 */
package my.cybelix.dialer;

import android.view.View;

final class CheckrateCloseListener implements View.OnClickListener {

	final CheckrateActivity activity;
	
	CheckrateCloseListener(CheckrateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
