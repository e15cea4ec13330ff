package my.cybelix.dialer;

import android.view.KeyEvent;

import my.cybelix.sip.KeyEventListener;

/**
 * Headset hook down clicks accept and hook up clicks end call; other keys are ignored.
 */
final class HeadsetKeyListener implements KeyEventListener {

	final IncomingCallDialog dialog;
	
	HeadsetKeyListener(IncomingCallDialog dialog) {
		this.dialog = dialog;
	}

	
	@Override
	public void handleKeyDown(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK)
			dialog.acceptButton.performClick();
	}

	@Override
	public void handleKeyUp(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK)
			dialog.endCallButton.performClick();
	}
}
