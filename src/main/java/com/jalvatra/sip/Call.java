package com.jalvatra.sip;

import com.jalvatra.util.Uri;

/**
 * A call and its state. States: STATE_INCOMING, STATE_CALLING, STATE_RINGING, STATE_CONNECTED,
 * STATE_ENDED; each change is reported to the calls manager's listener. Subclasses do the
 * signalling.
 */
public abstract class Call {
	/** Type of a call that came in. */
	public static final int TYPE_INCOMING = 0;
	/** Type of a call made from here. */
	public static final int TYPE_OUTGOING = 1;

	public static final int STATE_UNKNOWN = 0;
	public static final int STATE_INCOMING = 1;
	public static final int STATE_CALLING = 2;
	public static final int STATE_RINGING = 3;
	public static final int STATE_CONNECTED = 4;
	public static final int STATE_ENDED = 5;

	/** Media state of a call the other side put on hold. */
	public static final int MEDIA_REMOTE_HOLD = 3;

	private final int type;
	private Uri remoteUri;
	private int state = STATE_UNKNOWN;
	private int mediaState;
	private int videoMode;
	private boolean videoCall;
	private boolean muted;
	private boolean onHold;
	private String name;
	private long startTime;
	private long connectTime;
	private long endTime;
	private int endCode;
	private SipCallsManagerListener listener;

	protected Call(int type) {
		this.type = type;
		this.startTime = System.currentTimeMillis();
	}

	/** TYPE_INCOMING or TYPE_OUTGOING. */
	public final int getType() {
		return type;
	}

	public final Uri getRemoteUri() {
		return remoteUri;
	}

	public final void setRemoteUri(Uri uri) {
		this.remoteUri = uri;
	}

	public final int getState() {
		return state;
	}

	public final boolean isConnected() {
		return state == STATE_CONNECTED;
	}

	/** True once the call was answered, also after it ended. */
	public final boolean wasConnected() {
		return connectTime != 0;
	}

	public final boolean isOnHold() {
		return onHold;
	}

	public final boolean isRemoteHold() {
		return mediaState == MEDIA_REMOTE_HOLD;
	}

	public final boolean isMuted() {
		return muted;
	}

	public final boolean isVideoCall() {
		return videoCall;
	}

	public final void setVideoCall(boolean videoCall) {
		this.videoCall = videoCall;
	}

	public boolean isConference() {
		return false;
	}

	public final String getName() {
		return name;
	}

	/** When the call was answered, or until then when it was created (ms). */
	public final long getStartTime() {
		return connectTime != 0 ? connectTime : startTime;
	}

	/** Talk time in seconds; 0 for a call never answered. */
	public final int getDuration() {
		if (connectTime == 0) {
			return 0;
		}
		final long end = endTime != 0 ? endTime : System.currentTimeMillis();
		return (int) ((end - connectTime) / 1000);
	}

	/** The SIP code the call ended with (486 busy, for example); 0 while it lasts. */
	public final int getEndCode() {
		return endCode;
	}

	public final void setEndCode(int endCode) {
		this.endCode = endCode;
	}

	public final int getVideoMode() {
		return videoMode;
	}

	public final int getMediaState() {
		return mediaState;
	}

	/**
	 * Who hears of this call's changes; the calls manager sets itself.
	 */
	public final void setListener(SipCallsManagerListener listener) {
		this.listener = listener;
	}

	protected final SipCallsManagerListener getListener() {
		return listener;
	}

	public void setName(String name) throws SipException {
		this.name = name;
	}

	protected void setMuted(boolean muted) throws SipException {
		this.muted = muted;
	}

	protected void setHold(boolean hold) throws SipException {
		this.onHold = hold;
	}

	/**
	 * Reports a change of state to the listener; setting the same state again reports nothing.
	 */
	protected void setState(int state) {
		final int previous = this.state;
		this.state = state;
		if (state == previous) {
			return;
		}
		if (state == STATE_CONNECTED && connectTime == 0) {
			connectTime = System.currentTimeMillis();
		} else if (state == STATE_ENDED) {
			endTime = System.currentTimeMillis();
		}
		final SipCallsManagerListener l = listener;
		if (l == null) {
			return;
		}
		switch (state) {
		case STATE_INCOMING:
			l.onIncomingCall(this);
			break;
		case STATE_CALLING:
			l.onOutgoingCall(this);
			break;
		case STATE_RINGING:
			l.onCallRinging(this);
			break;
		case STATE_CONNECTED:
			l.onCallConfirmed(this);
			break;
		case STATE_ENDED:
			l.onCallEnded(this);
			break;
		default:
			break;
		}
	}

	protected void setVideoMode(int videoMode) {
		this.videoMode = videoMode;
		final SipCallsManagerListener l = listener;
		if (l != null) {
			l.onCallVideoMode(this, videoMode);
		}
	}

	protected void setMediaState(int mediaState) {
		this.mediaState = mediaState;
		final SipCallsManagerListener l = listener;
		if (l != null) {
			l.onMediaStateChanged(this, mediaState);
		}
	}

	/** Places the call; returns the id the stack gave it. */
	protected abstract int makeCall() throws SipException;

	protected abstract void acceptCall(boolean video) throws SipException;

	protected abstract void endCall() throws SipException;

	protected abstract void setRingtone(Uri ringtoneUri) throws SipException;

	public abstract String getCallerName();

	public abstract String getCallIdString();

	/** Quality as the stack rates it, -1 when unknown. */
	public abstract int getCallQuality();

	@Override
	public String toString() {
		return String.format("Call uri: %s state: %d type: %d", remoteUri, state, type);
	}
}
