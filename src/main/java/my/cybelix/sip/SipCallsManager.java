/*
 * Keeps the account's calls in a copy-on-write list and the active call in a volatile field, fed
 * by four broadcast receivers that registerReceivers adds and unregisterReceivers removes.
 * Incoming calls reach addIncomingCall through actions posted to the dispatcher, and state updates
 * reach onCallStateUpdate, which finds the call by id and hands the state to it. Each call gets
 * this manager as its listener, so its events come back to the listener methods here, which start
 * or stop tones and forward the event to every registered listener. Until registerReceivers sets
 * manager, getAudio returns null, so no tone plays and makeCall decides video from callType alone.
 */
package my.cybelix.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.jalvatra.sip.Call;
import com.jalvatra.sip.IAudioManager;
import com.jalvatra.sip.ICallsManager;
import com.jalvatra.sip.SipCallsManagerListener;
import com.jalvatra.sip.SipConference;
import com.jalvatra.sip.SipException;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import my.cybelix.dialer.IncomingCallDialog;

/**
 * The calls of the account. It follows the service's call broadcasts, keeps the calls and the
 * active one, plays the ringtone and ringback, and passes each call event on to its listeners.
 */
public final class SipCallsManager implements ICallsManager, SipCallsManagerListener {
	private final Context context;
	/**
	 * Copy-on-write lets the broadcast threads and listener loops iterate while calls are added or
	 * removed; each loop sees a snapshot taken when it started.
	 */
	private final List<SipCall> calls = new CopyOnWriteArrayList<SipCall>();
	/**
	 * A set, so adding the same listener twice keeps one entry, and a listener removing itself
	 * during a callback does not disturb the loop in progress.
	 */
	private final CopyOnWriteArraySet<SipCallsManagerListener> listeners =
			new CopyOnWriteArraySet<SipCallsManagerListener>();
	/**
	 * Returned by getCallActions and cleared in unregisterReceivers.
	 */
	private final SipDispatcher dispatcher = new SipDispatcher(this);
	private final BroadcastReceiver incomingCallReceiver = new IncomingCallReceiver(this);
	private final BroadcastReceiver callStateReceiver = new CallStateReceiver(this);
	private final BroadcastReceiver mediaStateReceiver = new MediaStateReceiver(this);
	private final BroadcastReceiver videoModeReceiver = new VideoModeReceiver(this);
	/**
	 * Written only through setActiveCall; volatile so callers on other threads read the latest
	 * call.
	 */
	private volatile Call activeCall;
	/**
	 * Null until registerReceivers runs.
	 */
	private SipManager manager;

	SipCallsManager(Context context) {
		this.context = context;
	}

	final void registerReceivers(SipManager manager) {
		this.manager = manager;
		register(incomingCallReceiver, "my.cybelix.INCOMING_CALL");
		register(callStateReceiver, "my.cybelix.CALLSTATE_CHANGED");
		register(mediaStateReceiver, "my.cybelix.MEDIASTATE_CHANGED");
		register(videoModeReceiver, "my.cybelix.VIDEOMODE_CHANGED");
	}

	/**
	 * NOT_EXPORTED on Android 13 and later keeps these app-internal actions from other apps.
	 */
	private void register(BroadcastReceiver receiver, String action) {
		final IntentFilter filter = new IntentFilter(action);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Receivers that were not registered are only logged; the call workers are stopped.
	 */
	final void unregisterReceivers() {
		// All four are tried, so one receiver that was never registered does not stop the others
		// from being removed.
		for (BroadcastReceiver receiver : new BroadcastReceiver[] {
				incomingCallReceiver, callStateReceiver, mediaStateReceiver, videoModeReceiver }) {
			try {
				context.unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				Log.d("SipCallsManager receiver was not registered: " + receiver);
			}
		}
		// Cleared after the receivers are gone, so no new broadcast posts work to it afterwards.
		dispatcher.clear();
	}

	@Override
	public final CallActions getCallActions() {
		return dispatcher;
	}

	/**
	 * Linear scan that returns the first call with the id, or null when none has it.
	 */
	final SipCall findCallById(int callId) {
		for (SipCall call : calls) {
			if (call.getCallId() == callId) {
				return call;
			}
		}
		return null;
	}

	/**
	 * A state update from the service; status is the SIP code, kept as the end code when the call
	 * ends.
	 */
	final void onCallStateUpdate(int callId, int callState, int status, String statusInfo) {
		Log.i(String.format("SipCallsManager call id: %d state: %d status: %d info: %s", callId, callState, status, statusInfo));
		final SipCall call = findCallById(callId);
		// An update for an id not in the list, such as one for a call onCallEnded already removed,
		// is logged and dropped.
		if (call == null) {
			Log.w("SipCallsManager no call with id " + callId);
			return;
		}
		if (callState == 6) {
			// Set before the state, so the end code is already stored when the state change is
			// handled.
			call.setEndCode(status);
		}
		call.setPjsipState(callState);
	}

	/**
	 * A call came in: it becomes the active call, and the incoming call screen opens.
	 */
	final void addIncomingCall(int callId, String uri, int videoMode) {
		Log.i(String.format("SipCallsManager incoming call id: %d uri: %s video: %d", callId, uri, videoMode));
		// Runs on the worker of this call id, so later state updates for the id queue behind it
		// and find the call in the list.
		final SipCall call = new SipCall(Call.TYPE_INCOMING);
		call.setCallId(callId);
		call.setRemoteUri(Uri.parse(uri));
		call.setVideoCall(videoMode != 0);
		call.setListener(this);
		calls.add(call);
		// the incoming call screen answers or rejects the active call
		setActiveCall(call);
		// The state is set only after the call is listed and active, so whatever the state change
		// triggers sees it as the active call.
		call.setPjsipState(2);
		final Intent intent = new Intent(context, IncomingCallDialog.class);
		// NEW_TASK is needed to start an activity from a context that is not an activity;
		// REORDER_TO_FRONT brings a running instance forward instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	@Override
	public final void prepareCall() {
		// Only a connected active call not already on hold is held; a failure is logged, so the
		// new call still goes ahead.
		if (activeCall != null && activeCall.isConnected() && !activeCall.isOnHold()) {
			try {
				setCallHold(activeCall, true);
			} catch (SipException e) {
				Log.w("SipCallsManager - hold before a new call failed: " + e);
			}
		}
	}

	@Override
	public final int makeCall(Uri uri, int callType) throws SipException {
		final SipCall call = new SipCall(Call.TYPE_OUTGOING);
		call.setRemoteUri(uri);
		// the call options the app copies from the settings before each call decide video
		call.setVideoCall(callType == 1 || (manager != null && manager.getCallOptions().isVideoEnabled()));
		call.setListener(this);
		calls.add(call);
		// Kept so a failed call can give the active role back.
		final Call previous = activeCall;
		setActiveCall(call);
		try {
			final int callId = call.makeCall();
			// The service may have reported a later state already.
			if (call.getState() == Call.STATE_UNKNOWN) {
				call.setPjsipState(1);
			}
			return callId;
		} catch (SipException e) {
			// A failed call leaves the list and the previous call is active again; listeners hear
			// onActiveCallChanged twice, for the new call and back to the previous one, unless
			// they were the same.
			calls.remove(call);
			setActiveCall(previous);
			throw e;
		}
	}

	/**
	 * The calls an operation acts on: a conference's calls, or the call itself.
	 */
	private static List<SipCall> legs(Call call) {
		// A conference expands to its calls in index order, any other call to a list of one; a
		// call that is neither a SipConference nor a SipCall makes the cast throw
		// ClassCastException.
		final List<SipCall> legs = new ArrayList<SipCall>();
		if (call instanceof SipConference) {
			final SipConference conference = (SipConference) call;
			for (int i = 0; i < conference.getCallsCount(); i++) {
				legs.add((SipCall) conference.getCall(i));
			}
		} else {
			legs.add((SipCall) call);
		}
		return legs;
	}

	@Override
	public final void endCall(Call call) throws SipException {
		// Legs end in list order; an exception from one leg leaves the loop, so the legs after it
		// are not ended.
		for (SipCall leg : legs(call)) {
			leg.endCall();
		}
	}

	@Override
	public final void acceptCall(Call call, boolean video) throws SipException {
		((SipCall) call).acceptCall(video);
	}

	@Override
	public final void setCallHold(Call call, boolean hold) throws SipException {
		// Same order and exception behaviour as endCall, for hold and resume.
		for (SipCall leg : legs(call)) {
			leg.setHold(hold);
		}
	}

	/**
	 * SipCall.setRingtone sends the REFER for the transfer.
	 */
	@Override
	public final void transferCall(Call call, Uri destination) throws SipException {
		((SipCall) call).setRingtone(destination);
		// Listeners hear of the transfer only after the request returned without an exception.
		onCallTransfer(call, destination);
	}

	@Override
	public final void switchToCall(Call call) throws SipException {
		// Every other connected call not on hold is held first, then the target, or each leg of a
		// conference, is resumed and made active.
		for (SipCall other : calls) {
			if (other != call && other.isConnected() && !other.isOnHold()) {
				other.setHold(true);
			}
		}
		setCallHold(call, false);
		setActiveCall(call);
	}

	/**
	 * SipCall.setName sends the digits as DTMF.
	 */
	@Override
	public final void sendDtmf(Call call, String digits) throws SipException {
		((SipCall) call).setName(digits);
		// Listeners hear of the digits only after sending returned without an exception.
		onCallDtmf(call, digits);
	}

	@Override
	public final int getCallsCount() {
		return calls.size();
	}

	@Override
	public final List<Call> getCalls() {
		// A copy, so callers can change it without touching the calls.
		return new ArrayList<Call>(calls);
	}

	@Override
	public final Call getActiveCall() {
		return activeCall;
	}

	private void setActiveCall(Call call) {
		// Setting the same call again fires nothing; setting null fires once with null.
		if (activeCall != call) {
			activeCall = call;
			onActiveCallChanged(call);
		}
	}

	@Override
	public final void addListener(SipCallsManagerListener listener) {
		listeners.add(listener);
	}

	@Override
	public final void removeListener(SipCallsManagerListener listener) {
		listeners.remove(listener);
	}

	private IAudioManager getAudio() {
		return manager != null ? manager.getAudioManager() : null;
	}

	@Override
	public final void onOutgoingCall(Call call) {
		// The calling screen opens before the listeners are told.
		final Intent intent = new Intent(context, my.cybelix.dialer.CallingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
		for (SipCallsManagerListener l : listeners) {
			l.onOutgoingCall(call);
		}
	}

	@Override
	public final void onIncomingCall(Call call) {
		final IAudioManager audio = getAudio();
		if (audio != null) {
			// Every incoming call starts the ringtone; ringback at ringing plays only for outgoing
			// calls.
			audio.startRingtone();
		}
		for (SipCallsManagerListener l : listeners) {
			l.onIncomingCall(call);
		}
	}

	@Override
	public final void onCallRinging(Call call) {
		final IAudioManager audio = getAudio();
		if (audio != null && call.getType() == Call.TYPE_OUTGOING) {
			audio.startRingbackTone();
		}
		for (SipCallsManagerListener l : listeners) {
			l.onCallRinging(call);
		}
	}

	@Override
	public final void onCallConfirmed(Call call) {
		stopTones(call);
		for (SipCallsManagerListener l : listeners) {
			l.onCallConfirmed(call);
		}
	}

	/**
	 * The call leaves the list before the listeners hear of it, so they see the calls that remain;
	 * the next call, if any, becomes active.
	 */
	@Override
	public final void onCallEnded(Call call) {
		stopTones(call);
		calls.remove(call);
		for (SipCallsManagerListener l : listeners) {
			l.onCallEnded(call);
		}
		// Only when the ended call was active: the first remaining call becomes active, or null
		// when none remain; for example, with calls A, B and C and active B ending, A becomes
		// active.
		if (activeCall == call) {
			setActiveCall(calls.isEmpty() ? null : calls.get(0));
		}
	}

	private void stopTones(Call call) {
		final IAudioManager audio = getAudio();
		if (audio != null) {
			// Picks the tone by type: the ringtone for incoming calls, the ringback tone for every
			// other type.
			if (call.getType() == Call.TYPE_INCOMING) {
				audio.stopRingtone();
			} else {
				audio.stopRingbackTone();
			}
		}
	}

	@Override
	public final void onMediaStateChanged(Call call, int mediaState) {
		for (SipCallsManagerListener l : listeners) {
			l.onMediaStateChanged(call, mediaState);
		}
	}

	@Override
	public final void onCallDtmf(Call call, String digits) {
		for (SipCallsManagerListener l : listeners) {
			l.onCallDtmf(call, digits);
		}
	}

	@Override
	public final void onCallVideoMode(Call call, int videoMode) {
		for (SipCallsManagerListener l : listeners) {
			l.onCallVideoMode(call, videoMode);
		}
	}

	@Override
	public final void onActiveCallChanged(Call call) {
		for (SipCallsManagerListener l : listeners) {
			l.onActiveCallChanged(call);
		}
	}

	@Override
	public final void onCallTransfer(Call call, Uri referTo) {
		for (SipCallsManagerListener l : listeners) {
			l.onCallTransfer(call, referTo);
		}
	}

	@Override
	public final void onConferenceEnd(SipConference conference) {
		for (SipCallsManagerListener l : listeners) {
			l.onConferenceEnd(conference);
		}
	}
}
