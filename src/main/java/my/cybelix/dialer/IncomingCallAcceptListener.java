/*
 * Answers the dialog's current call, opens the calling screen, clears the static visibility flag,
 * and then finishes the dialog.
 */
package my.cybelix.dialer;

import android.view.View;

final class IncomingCallAcceptListener implements View.OnClickListener {

	final IncomingCallDialog dialog;
	
	IncomingCallAcceptListener(IncomingCallDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.answerCall(dialog.getCurrentCall());
		dialog.openCallingScreen();
		IncomingCallDialog.isVisible = false;
		dialog.finish();
	}
}
