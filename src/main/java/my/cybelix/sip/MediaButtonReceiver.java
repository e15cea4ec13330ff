package my.cybelix.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;

import com.jalvatra.util.Log;

/**
 * Takes headset and media button presses while registered, ahead of other apps, and passes them to
 * the listener on the registering thread: message 1 for key down, 2 for key up.
 */
public final class MediaButtonReceiver extends BroadcastReceiver {
	private KeyEventListener listener;
	private boolean headsetHookOnly;
	private Handler handler;

	/**
	 * Only the headset hook key is passed on from now on.
	 */
	public final void useHeadsetHook() {
		this.headsetHookOnly = true;
	}

	public final void setListener(KeyEventListener listener) {
		this.listener = listener;
	}

	public final void register(Context context) {
		if (handler == null) {
			handler = new MediaButtonHandler(this);
		}
		final IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(this, filter);
		}
	}

	/**
	 * Not being registered is only logged.
	 */
	public final void unregister(Context context) {
		try {
			context.unregisterReceiver(this);
		} catch (IllegalArgumentException e) {
			Log.w("MediaButtonReceiver was not registered");
		}
	}

	/**
	 * A key this receiver takes is not passed on to other receivers.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		final KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null || handler == null) {
			return;
		}
		if (headsetHookOnly && event.getKeyCode() != KeyEvent.KEYCODE_HEADSETHOOK) {
			return;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			handler.sendMessage(handler.obtainMessage(1, new TimedKeyEvent(event)));
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			handler.sendMessage(handler.obtainMessage(2, new TimedKeyEvent(event)));
		}
		if (isOrderedBroadcast()) {
			abortBroadcast();
		}
	}

	final void notifyPress(TimedKeyEvent keyEvent) {
		final KeyEventListener l = listener;
		if (l != null) {
			l.handleKeyDown(keyEvent.event);
		}
	}

	final void notifyRelease(TimedKeyEvent keyEvent) {
		final KeyEventListener l = listener;
		if (l != null) {
			l.handleKeyUp(keyEvent.event);
		}
	}
}
