/*
 * Holds one call-state update captured by CallStateReceiver. When run, it passes the call id,
 * state, status and status text to the receiver's SipCallsManager.onCallStateUpdate.
 */
package my.cybelix.sip;

final class CallStateTask implements Runnable {
	final CallStateReceiver receiver;
	final int callId;
	final int callState;
	final int status;
	final String statusInfo;

	CallStateTask(CallStateReceiver receiver, int callId, int callState, int status, String statusInfo) {
		this.receiver = receiver;
		this.callId = callId;
		this.callState = callState;
		this.status = status;
		this.statusInfo = statusInfo;
	}

	@Override
	public final void run() {
		receiver.manager.onCallStateUpdate(callId, callState, status, statusInfo);
	}
}
