/*
 * Handles messages carrying a TimedKeyEvent on the looper of the thread that created it: code 1
 * reports a press to the MediaButtonReceiver, code 2 a release.
 */
package my.cybelix.sip;

import android.os.Handler;
import android.os.Message;

final class MediaButtonHandler extends Handler {
	final MediaButtonReceiver receiver;

	MediaButtonHandler(MediaButtonReceiver receiver) {
		super();
		this.receiver = receiver;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what) {
		case 1:{
			this.receiver.notifyPress(((TimedKeyEvent)msg.obj));
			break;
		}

		case 2: {
			this.receiver.notifyRelease(((TimedKeyEvent)msg.obj));
		}
		}
	}
}
