/*
 * Click handler for the second button: any click calls CallbackActivity.pickPhoneNumber with 2,
 * whichever view was clicked.
 */
package my.cybelix.dialer;

import android.view.View;

final class CallbackSecondButtonListener implements View.OnClickListener {
	
	final CallbackActivity activity;
	
	CallbackSecondButtonListener(CallbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.pickPhoneNumber(2);
	}
}
