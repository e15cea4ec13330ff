/*
 * Each time the delayed repeat message fires, replaces the held key's last typed character with
 * its next value, vibrates, and schedules the next step.
 */
package my.cybelix.dialer.widget.buttons;

import android.os.Handler;
import android.os.Message;

final class DialpadRepeatHandler extends Handler {

	final DialpadButton button;
	
	DialpadRepeatHandler(DialpadButton button) {
		this.button = button;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		if(msg.what == 1) {
			button.deleteLastChar();
			// The index wraps, so with three values it runs 1, 2, 0, 1 and so on.
			if(++button.index >= button.values.length) button.index = 0;
			button.appendText(button.values[button.index]);
			DialpadButton.vibrateFromHandler();
			button.scheduleRepeat();
		}
	}
	
}
