package com.jalvatra.sip;

import com.jalvatra.util.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls joined in one conference, shown as one call. Connected while it has calls; ending it ends
 * each of them.
 */
public class SipConference extends Call {

	private final List<Call> calls = new CopyOnWriteArrayList<Call>();

	public SipConference(List<Call> calls) {
		super(TYPE_OUTGOING);
		this.calls.addAll(calls);
		setState(this.calls.isEmpty() ? STATE_ENDED : STATE_CONNECTED);
	}

	@Override
	public final boolean isConference() {
		return true;
	}

	public final int getCallsCount() {
		return calls.size();
	}

	public final Call getCall(int index) {
		return calls.get(index);
	}

	/**
	 * Drops the conference once it has ended: its calls are let go and the listener is told.
	 */
	public final void end() {
		calls.clear();
		final SipCallsManagerListener l = getListener();
		if (l != null) {
			l.onConferenceEnd(this);
		}
	}

	/** A conference is made of calls already placed. */
	@Override
	protected final int makeCall() throws SipException {
		throw new SipException("A conference is not dialled");
	}

	@Override
	protected final void acceptCall(boolean video) throws SipException {
		throw new SipException("A conference is not answered");
	}

	/**
	 * Hangs up every call; the first failure is thrown after all were tried.
	 */
	@Override
	protected final void endCall() throws SipException {
		SipException failure = null;
		for (Call call : calls) {
			try {
				call.endCall();
			} catch (SipException e) {
				if (failure == null) {
					failure = e;
				}
			}
		}
		setState(STATE_ENDED);
		if (failure != null) {
			throw failure;
		}
	}

	@Override
	protected final void setRingtone(Uri ringtoneUri) throws SipException {
		throw new SipException("A conference does not ring");
	}

	@Override
	protected final void setMuted(boolean muted) throws SipException {
		for (Call call : calls) {
			call.setMuted(muted);
		}
		super.setMuted(muted);
	}

	@Override
	protected final void setHold(boolean hold) throws SipException {
		for (Call call : calls) {
			call.setHold(hold);
		}
		super.setHold(hold);
	}

	/** The callers' names, comma separated. */
	@Override
	public final String getCallerName() {
		final StringBuilder names = new StringBuilder();
		for (Call call : calls) {
			if (names.length() > 0) {
				names.append(", ");
			}
			names.append(call.getCallerName());
		}
		return names.toString();
	}

	@Override
	public final String getCallIdString() {
		final StringBuilder ids = new StringBuilder();
		for (Call call : calls) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(call.getCallIdString());
		}
		return ids.toString();
	}

	/** The worst quality among the calls; -1 when none is known. */
	@Override
	public final int getCallQuality() {
		int quality = -1;
		for (Call call : calls) {
			final int q = call.getCallQuality();
			if (q >= 0 && (quality < 0 || q < quality)) {
				quality = q;
			}
		}
		return quality;
	}
}
