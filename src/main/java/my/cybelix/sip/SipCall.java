/*
 * Wraps one pjsip-backed call. Dialing, answering, hanging up, hold, mute and DTMF go to the bound
 * SIP service by call id, and service errors become SipException. setPjsipState maps raw invite
 * states to Call states, and setState writes a call log entry whenever the call first reaches
 * STATE_ENDED.
 */
package my.cybelix.sip;

import com.jalvatra.sip.Call;
import com.jalvatra.sip.SipException;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import java.util.Date;

import my.cybelix.VippieApplication;
import my.cybelix.util.NotificationHelper;

public final class SipCall extends Call {

	/**
	 * Stays -1 until makeCall or setCallId assigns an id, and service calls made before that pass
	 * -1.
	 */
	private int callId = -1;
	/**
	 * The last raw invite state given to setPjsipState. acceptCall and endCall branch on it.
	 */
	private int pjsipState = 0;

	protected SipCall(int type) {
		super(type);
	}

	@Override
	public final String toString() {
		return String.format("SipCall uri: %s id: %d pjsip_state: %d state: %d type: %d", getRemoteUri(), callId, pjsipState, getState(), getType());
	}

	@Override
	protected final int makeCall() throws SipException {
		try {
			Log.d("SipCall making " + toString());
			callId = SipManager.getService().makeCall(getRemoteUri(), isVideoCall() ? 1 : 0);
			Log.i("SipCall - makeCall - assigned call id: " + callId);

		} catch (Exception e) {
			throw new SipException(e);
		}
		// A negative id from the service counts as failure, yet callId keeps that value
		// afterwards.
		if (callId < 0)
			throw new SipException("PJSipCall: id < 0");
		return callId;
	}

	@Override
	protected final void acceptCall(boolean hold) throws SipException {
		try {
			Log.d("SipCall accepting " + toString());
			// Only pjsip states 2 (incoming) and 3 (ringing) may be accepted. Any other state
			// throws, and the catch below logs that SipException and wraps it in another one.
			if (pjsipState == 2 || pjsipState == 3) {
				SipManager.getService().acceptCall(callId, hold);
			} else
				throw new SipException("Not incoming call! " + toString());
		} catch (Exception ex) {
			Log.e("SipCall error while accepting call: " + ex);
			throw new SipException(ex);
		}
	}

	@Override
	protected final void endCall() throws SipException {
		try {
			Log.d("SipCall ending " + toString());
			// STATE_ENDED is set before the service call, so the call log entry is written even if
			// that call throws.
			setState(STATE_ENDED);
			// State 2 is declined rather than hung up. State 6, already ended, throws without
			// calling the service.
			if (pjsipState == 2) {
				SipManager.getService().declineCall(callId);
			} else if (pjsipState == 6) {
				throw new SipException();
			} else {
				SipManager.getService().hangUp(callId);
			}
		} catch (Exception e) {
			throw new SipException(e);
		}
	}

	@Override
	protected final void setRingtone(Uri ringtoneUri) throws SipException {
		try {
			SipManager.getService().transferCall(callId, ringtoneUri);
		} catch (Exception e) {
			throw new SipException(e);
		}
	}

	@Override
	protected final void setMuted(boolean muted) throws SipException {
		// The service is called only when the mute state actually changes, and it takes the
		// inverse flag. The local flag is updated only after the service call succeeds.
		if (isMuted() != muted) {
			try {
				SipManager.getService().setAudioEnabled(!muted);
				super.setMuted(muted);
			} catch (Exception e) {
				throw new SipException(e);
			}
		}
	}

	@Override
	public final void setName(String name) throws SipException {
		try {
			VippieApplication.getSettings();
			SipManager.getService().dialDTMF(callId, name, 1);
			super.setName(name);
		} catch (Exception ne) {
			throw new SipException(ne);
		}
	}

	@Override
	protected final void setHold(boolean hold) throws SipException {
		try {
			// Nothing happens if the hold state is unchanged. Holding uses setCallHold and
			// releasing uses resumeCall, and the local flag is updated only on success.
			if (isOnHold() != hold) {
				if (hold) {
					SipManager.getService().setCallHold(callId, true);
				} else {
					SipManager.getService().resumeCall(callId);
				}
				super.setHold(hold);
			}
		} catch (Exception e) {
			throw new SipException(e);
		}
	}

	public final int getCallId() {
		return callId;
	}

	final void setCallId(int id) {
		this.callId = id;
	}

	@Override
	protected final void setState(int state) {
		final int previous = getState();
		super.setState(state);
		// Each entry into STATE_ENDED adds a call log entry: type 2 for incoming unanswered, 1 for
		// outgoing, 0 for incoming answered.
		if (state == STATE_ENDED && previous != STATE_ENDED) {
			boolean incoming;
			if (getType() == TYPE_INCOMING) {
				incoming = true;
			} else {
				incoming = false;
			}

			int type = 0;
			// For example, an outgoing call that never connected is still type 1, an incoming
			// answered call is 0, and only type 2 raises the missed-call notification.
			if (incoming && !wasConnected()) {
				type = 2;
			} else if (!incoming) {
				type = 1;
			}
			VippieApplication.getCallsLog().addRecord(getRemoteUri(), type, getDuration(), new Date(getStartTime()));
			if (type == 2) {
				NotificationHelper.onMissedCall(VippieApplication.getAppContext());
			}

		}
	}

	// maps the pjsip invite state to the call state
	final void setPjsipState(int state) {
		this.pjsipState = state;
		// pjsip 0 and 1 keep the default of STATE_CALLING, pjsip 4 keeps the current state, and
		// unknown values map to STATE_UNKNOWN.
		int callState = STATE_CALLING;
		// For example, a first 6 on a connected call maps to STATE_ENDED and is logged once
		// through setState. A repeated 6 finds the previous state already ended and logs nothing
		// more.
		switch (state) {
		case 0:
		case 1:
			break;
		case 2:
			callState = STATE_INCOMING;
			break;
		case 3:
			callState = STATE_RINGING;
			break;
		case 4:
			callState = getState();
			break;
		case 5:
			callState = STATE_CONNECTED;
			break;
		case 6:
			callState = STATE_ENDED;
			break;
		default:
			callState = STATE_UNKNOWN;
			break;
		}
		setState(callState);
	}

	@Override
	protected final void setVideoMode(int video_mode) {
		super.setVideoMode(video_mode);
	}

	@Override
	protected final void setMediaState(int mediastate) {
		super.setMediaState(mediastate);
	}

	@Override
	public final String getCallerName() {
		// Stays null when the service call fails, so callers must handle a missing name.
		String caller_name = null;
		try {
			caller_name = SipManager.getService().getCallerName(callId);
		} catch (Exception e) {
			Log.e(e);
		}
		return caller_name;
	}

	@Override
	public final String getCallIdString() {
		return String.valueOf(callId);
	}

	@Override
	public final int getCallQuality() {
		// A value of -1 means the quality could not be read.
		int callQuality = -1;
		try {
			callQuality = SipManager.getService().getCallQuality(callId);
		} catch (Exception e) {
			Log.w("Call quality retrieve error: " + e);
		}
		return callQuality;
	}
}
