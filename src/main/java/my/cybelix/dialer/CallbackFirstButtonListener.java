package my.cybelix.dialer;

import android.view.View;

final class CallbackFirstButtonListener implements View.OnClickListener {

	final CallbackActivity activity;
	
	CallbackFirstButtonListener(CallbackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// The first button passes 1 to pickPhoneNumber; the second passes 2.
		activity.pickPhoneNumber(1);
	}
}
