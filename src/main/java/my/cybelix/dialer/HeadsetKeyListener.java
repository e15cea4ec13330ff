package my.cybelix.dialer;

import android.view.KeyEvent;

import my.cybelix.sip.KeyEventListener;

/**
 * Headset hook down clicks accept; hook up and other keys are ignored, so one press answers once.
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
	}
}
