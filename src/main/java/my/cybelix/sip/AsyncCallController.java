/*
 * Queues call requests (place a call, end it, answer or decline, hold or resume) as messages on
 * one CallHandler, created on first use and bound to the looper a LooperHolder supplies, so the
 * SIP work runs in that handler's handleMessage and not on the caller's thread. The message codes
 * 1 to 4 sent here must match the cases in CallHandler, which also writes callId back into this
 * object.
 */
package my.cybelix.sip;

import android.os.Handler;

import com.jalvatra.sip.Call;
import com.jalvatra.util.Uri;

import my.cybelix.util.LooperHolder;

final class AsyncCallController {
	final SipDispatcher callManager;
	private Handler handler;
	public Uri lastUri;
	public int callId;

	AsyncCallController(SipDispatcher callManager) {
		super();
		this.callManager = callManager;
		// -1 means no call id yet; CallHandler overwrites it only with a makeCall result other
		// than -1.
		this.callId = -1;
	}

	AsyncCallController(SipDispatcher callManager, byte unused) {
		this(callManager);
	}

	public final void acceptCall(Call call, boolean accept) {
		Handler handler = this.getHandler();
		handler.sendMessage(handler.obtainMessage(3, accept ? 1 : 0, 0, call));
	}

	public final void endCall(Call call) {
		Handler handler = this.getHandler();
		handler.sendMessage(handler.obtainMessage(2, call));
	}

	/**
	 * Synchronized so that two first callers racing here build a single handler and looper.
	 */
	final synchronized Handler getHandler() {
		if(this.handler == null) {
			LooperHolder looperHolder = new LooperHolder();
			this.handler = new CallHandler(this, looperHolder.getLooper());
		}

		return this.handler;
	}

	public final void makeCall(Uri uri, int callType) {
		Handler handler = this.getHandler();
		handler.sendMessage(handler.obtainMessage(1, callType, 0, uri));
	}

	public final void post(Runnable runnable) {
		this.getHandler().post(runnable);
	}

	public final void quit() {
		this.getHandler().getLooper().quit();
	}

	public final void setCallHold(Call call, boolean hold) {
		Handler handler = this.getHandler();
		handler.sendMessage(handler.obtainMessage(4, hold ? 1 : 0, 0, call));
	}
}
