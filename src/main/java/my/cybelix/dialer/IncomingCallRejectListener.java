/*
 * Hangs up the dialog's current call, clears the static visibility flag, and then finishes the
 * dialog.
 */
package my.cybelix.dialer;

import android.view.View;

final class IncomingCallRejectListener implements View.OnClickListener {

	final IncomingCallDialog dialog;
	
	IncomingCallRejectListener(IncomingCallDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.hangUpCall(dialog.getCurrentCall());
		IncomingCallDialog.isVisible = false;
		dialog.finish();
	}
}
