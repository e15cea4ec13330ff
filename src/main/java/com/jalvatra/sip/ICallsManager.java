package com.jalvatra.sip;

import com.jalvatra.util.Uri;

import my.cybelix.sip.CallActions;

/**
 * The calls of the account: placing, answering, holding, ending and transferring them, the call
 * shown as active, and the listeners of call events.
 */
public interface ICallsManager {
	/** callType 1 makes a video call, 0 a voice call; returns the call id. */
	int makeCall(Uri uri, int callType) throws SipException;

	/** Puts the active call on hold, so that a new call can take the audio. */
	void prepareCall();

	void endCall(Call call) throws SipException;

	void acceptCall(Call call, boolean video) throws SipException;

	void setCallHold(Call call, boolean hold) throws SipException;

	void transferCall(Call call, Uri destination) throws SipException;

	/** Makes the call the active one, holding the others. */
	void switchToCall(Call call) throws SipException;

	void sendDtmf(Call call, String digits) throws SipException;

	int getCallsCount();

	/** The calls, in the order they began. */
	java.util.List<Call> getCalls();

	/** The call shown on the calling screen; null when there are no calls. */
	Call getActiveCall();

	/** The same operations run one after another on a worker thread. */
	CallActions getCallActions();

	void addListener(SipCallsManagerListener listener);

	void removeListener(SipCallsManagerListener listener);
}
