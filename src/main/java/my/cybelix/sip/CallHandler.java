/*
 * Runs the call requests queued by AsyncCallController on its looper, dispatching by message code
 * to the dispatcher's callsManager: 1 places a call, 2 ends one, 3 answers or declines, 4 holds or
 * resumes. Each case catches and logs its own exception, so one failed request does not stop the
 * handler from taking later messages.
 */
package my.cybelix.sip;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvatra.sip.Call;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

final class CallHandler extends Handler {
	final AsyncCallController controller;

	public CallHandler(AsyncCallController controller, Looper looper) {
		super(looper);
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message message) {
		// Starts true and is cleared only when arg1 is not 1, so arg1 1 means accept or hold and 0
		// means decline or resume.
		boolean flag = true;
		super.handleMessage(message);
		AsyncCallController owner = this.controller;
		switch(message.what) {
		case 1: {
			try {
				int callType = message.arg1;
				Uri uri = ((Uri)message.obj);
				int newCallId = owner.callManager.callsManager.makeCall(uri, callType);
				if(newCallId != -1) {
					owner.callId = newCallId;
				}
			}
			catch(Exception e) {
				Log.w("AsyncCallHandler - makeCall: " + e);
				// After a failed makeCall, any other place-call requests (code 1) still waiting in
				// the queue are dropped.
				owner.getHandler().removeMessages(1);
			}

			break;
		}
		case 2: {
			try {
				owner.callManager.callsManager.endCall(((Call)message.obj));
			}
			catch(Exception e) {
				Log.w("AsyncCallHandler - endCall: " + e);
			}

			break;
		}
		case 3: {
			try {
				Call call = (Call)message.obj;
				if(message.arg1 != 1) {
					flag = false;
				}

				owner.callManager.callsManager.acceptCall(call, flag);
			}
			catch(Exception e) {
				Log.w("AsyncCallHandler - acceptCall: " + e);
			}

			break;
		}
		case 4: {
			try {
				Call call = (Call)message.obj;
				if(message.arg1 != 1) {
					flag = false;
				}

				owner.callManager.callsManager.setCallHold(call, flag);
			}
			catch(Exception e) {
				Log.w("AsyncCallHandler - setCallHold: " + e);
			}

			break;
		}
		}
	}
}
