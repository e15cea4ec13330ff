/*
 * On click, stores the prefix field's text in activity.prefix first, so lookupRate works with the
 * current input.
 */
package my.cybelix.dialer;

import android.view.View;

final class CheckrateSubmitListener implements View.OnClickListener {

	final CheckrateActivity activity;
	
	CheckrateSubmitListener(CheckrateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.prefix = activity.prefixInput.getText().toString();
		activity.lookupRate();
	}
}
