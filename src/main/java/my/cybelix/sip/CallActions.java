/*
 * Declares the call operations a caller can request: answer or decline, end, hold or resume, place
 * a call, and post a tagged runnable.
 */
package my.cybelix.sip;

import com.jalvatra.sip.Call;
import com.jalvatra.util.Uri;

public interface CallActions {
	void acceptCall(Call call, boolean accept);

	void endCall(Call call);

	void setCallHold(Call call, boolean hold);

	void makeCall(Uri uri, int callType);

	void postAction(int action, Runnable runnable);
}
