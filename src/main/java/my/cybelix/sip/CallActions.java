package my.cybelix.sip;

import com.jalvatra.sip.SipCall;
import com.jalvatra.util.Uri;

/**
 * Call operations. postAction takes an int action code together with the Runnable to run.
 */
public interface CallActions {
	void acceptCall(SipCall call, boolean accept);

	void endCall(SipCall call);

	void setCallHold(SipCall call, boolean hold);

	void makeCall(Uri uri, int callType);

	void postAction(int action, Runnable runnable);
}
