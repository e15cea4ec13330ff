/*
 * Connects the service's binder interface to the PJSIP stack. Most methods pass their arguments
 * straight to static calls on PJSIPManager, PJSIPAudio, PJSIPWrapper or BluetoothController. Calls
 * that can throw PJSIPException are wrapped so that the failure is logged and rethrown through
 * toRemote. The only instance state is callParties. makeCall fills it with the dialed Uri, and
 * getCallerName and getCallerNumber read it back through getParty, so those two know only calls
 * placed through makeCall on this binder.
 */
package my.cybelix.service.sip;

import android.content.Context;
import android.media.AudioManager;
import android.os.RemoteException;

import com.jalvatra.audio.bluetooth.BluetoothController;
import com.jalvatra.pjsipwrapper.PJSIPAudio;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import java.util.HashMap;
import java.util.Map;

import my.cybelix.service.SipServiceStub;

/**
 * The service side of ISipService: each transaction is carried out on the PJSIP stack through
 * PJSIPManager (audio through PJSIPAudio). The ISipService javadoc says what each method carries.
 * A failing stack call reaches the caller as a RemoteException with the stack's message.
 */
public final class SipBinder extends SipServiceStub {

    /**
     * Parties of the calls placed through this binder, by call id.
     */
    private final Map<Integer, Uri> callParties = new HashMap<Integer, Uri>();

    /**
     * Returns the RemoteException rather than throwing it, so each caller writes "throw
     * toRemote(e)" and the compiler sees that the catch branch ends. Only the message carries
     * over; the PJSIPException is not attached as a cause.
     */
    private static RemoteException toRemote(PJSIPException e) {
        Log.w("SipBinder: " + e.getMessage());
        return new RemoteException(e.getMessage());
    }

    @Override
    public final void configureAccount(String user, String password, String domain, int port,
            String displayName, String authName) throws RemoteException {
        try {
            // The register call takes authName before displayName, the reverse of this method's
            // parameter order, so keep the two swapped when editing.
            PJSIPManager.register(user, password, domain, port, authName, displayName);
        } catch (PJSIPException e) {
            throw toRemote(e);
        }
    }

    @Override
    public final void releaseAll() throws RemoteException {
        PJSIPManager.unregister();
    }

    @Override
    public final int getRegistrationState() throws RemoteException {
        return PJSIPManager.getRegistrationState();
    }

    @Override
    public final int makeCall(Uri to, int videoMode) throws RemoteException {
        try {
            // The id the stack returns becomes the map key. The entry is written only after the
            // call was placed, so a makeCall that throws leaves no entry behind.
            final int callId = PJSIPManager.makeCall(to, videoMode);
            // HashMap has no locking of its own, so this write and the read in getParty
            // synchronize on the same map.
            synchronized (this.callParties) {
                this.callParties.put(callId, to);
            }
            return callId;
        } catch (PJSIPException e) {
            throw toRemote(e);
        }
    }

    @Override
    public final void hangUp(int callId) throws RemoteException {
        try {
            PJSIPManager.hangupCall(callId);
        } catch (PJSIPException e) {
            throw toRemote(e);
        }
    }

    @Override
    public final void acceptCall(int callId, boolean video) throws RemoteException {
        try {
            PJSIPManager.acceptCall(callId, video);
        } catch (PJSIPException e) {
            throw toRemote(e);
        }
    }

    @Override
    public final void declineCall(int callId) throws RemoteException {
        try {
            PJSIPManager.rejectCall(callId);
        } catch (PJSIPException e) {
            throw toRemote(e);
        }
    }

    @Override
    public final boolean sendMessage(String body, Uri to, String contentType, String headers,
            String confirmationId) throws RemoteException {
        try {
            // A failed send throws here, before the return below is reached.
            PJSIPManager.sendMessage(body, to, contentType, headers, confirmationId);
            // After a successful send, the result is whether the stack reports itself initialized;
            // it says nothing about delivery.
            return PJSIPManager.isInited();
        } catch (PJSIPException e) {
            throw toRemote(e);
        }
    }

    @Override
    public final void dialDTMF(int callId, String digits, int duration) throws RemoteException {
        try {
            PJSIPManager.dialDTMF(callId, digits, duration);
        } catch (PJSIPException e) {
            throw toRemote(e);
        }
    }

    @Override
    public final void setCallHold(int callId, boolean hold) throws RemoteException {
        try {
            PJSIPManager.setCallHold(callId, hold);
        } catch (PJSIPException e) {
            throw toRemote(e);
        }
    }

    @Override
    public final void setVolume(int volume) throws RemoteException {
        PJSIPAudio.setVolume(volume);
    }

    @Override
    public final void setEchoCancellation(int echoCancellation) throws RemoteException {
        PJSIPManager.setEchoCancellation(echoCancellation);
    }

    @Override
    public final void transferCall(int callId, Uri destination) throws RemoteException {
        try {
            PJSIPManager.transferCall(callId, destination);
        } catch (PJSIPException e) {
            throw toRemote(e);
        }
    }

    @Override
    public final void transferCalls(int callId1, int callId2) throws RemoteException {
        try {
            PJSIPManager.transferCalls(callId1, callId2);
        } catch (PJSIPException e) {
            throw toRemote(e);
        }
    }

    @Override
    public final boolean isRegistered(int accountId) throws RemoteException {
        // Reads the single registration state and is true only when it equals 200, whatever
        // accountId is passed.
        return PJSIPManager.getRegistrationState() == 200;
    }

    @Override
    public final boolean isBluetoothScoOn() throws RemoteException {
        // Takes the AudioManager from PJSIPManager's context, so that context has to be set before
        // this runs.
        final AudioManager audioManager = (AudioManager) PJSIPManager.context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isBluetoothScoOn();
    }

    @Override
    public final boolean isBluetoothSupported() throws RemoteException {
        return BluetoothController.isSupported();
    }

    @Override
    public final void setSpeakerOn(boolean on) throws RemoteException {
        // setSpeakerphone below makes the same PJSIPAudio.setSpeaker call.
        PJSIPAudio.setSpeaker(on);
    }

    @Override
    public final boolean isSpeakerOn() throws RemoteException {
        return PJSIPAudio.isSpeakerEnable();
    }

    @Override
    public final void setAudioEnabled(boolean enabled) throws RemoteException {
        // The flag is inverted: setAudioEnabled(false) calls setMute(true), and true unmutes.
        PJSIPAudio.setMute(!enabled);
    }

    @Override
    public final boolean isMuted() throws RemoteException {
        return PJSIPAudio.isMuted();
    }

    @Override
    public final void setSpeakerphone(boolean onOff) throws RemoteException {
        PJSIPAudio.setSpeaker(onOff);
    }

    @Override
    public final void resumeCall(int callId) throws RemoteException {
        try {
            // Resuming is the hold call with hold set to false, the same as setCallHold(callId,
            // false).
            PJSIPManager.setCallHold(callId, false);
        } catch (PJSIPException e) {
            throw toRemote(e);
        }
    }

    @Override
    public final boolean isTunnelEnabled() throws RemoteException {
        return PJSIPManager.isTunnelEnabled();
    }

    @Override
    public final boolean isNewTunnel() throws RemoteException {
        return PJSIPManager.isNewTunnel();
    }

    @Override
    public final int getRemoteVideoMode(int callId) throws RemoteException {
        return PJSIPManager.getRemoteVideoMode(callId);
    }

    @Override
    public final int getLocalVideoMode(int callId) throws RemoteException {
        return PJSIPManager.getLocalVideoMode(callId);
    }

    @Override
    public final String getCallerName(int callId) throws RemoteException {
        // The party comes from the dialed Uri kept by makeCall. For an incoming call or an unknown
        // id, getParty gives null, and so does this method.
        final Uri party = getParty(callId);
        // The caller name is the Uri's display address.
        return party == null ? null : party.getDisplayAddress();
    }

    @Override
    public final String getCallerNumber(int callId) throws RemoteException {
        final Uri party = getParty(callId);
        // The caller number is the user part of the dialed Uri, for example "alice" for a party
        // "alice@host".
        return party == null ? null : party.getUser();
    }

    @Override
    public final void removeFromConference(int callId) throws RemoteException {
        PJSIPManager.removeFromConference(callId);
    }

    @Override
    public final void setUserAgent(String userAgent) throws RemoteException {
        PJSIPWrapper.setUserAgent(userAgent);
    }

    @Override
    public final void setCodecPriority(String codec, int priority) throws RemoteException {
        PJSIPWrapper.setCodecPriority(codec, priority);
    }

    @Override
    public final int publishMyPresence(int basic, String extended) throws RemoteException {
        return PJSIPManager.publishMyPresence(basic, extended);
    }

    @Override
    public final int subscribeForPresence(String uri, boolean enabled) throws RemoteException {
        return PJSIPManager.subscribeForPresence(uri, enabled);
    }

    @Override
    public final int answerPresenceSubscription(String uri, boolean accept) throws RemoteException {
        // The accept or decline answer goes to the stack as its response to the pending subscribe
        // request from that uri.
        return PJSIPManager.sendPresenceSubscribeRequestResponse(uri, accept);
    }

    @Override
    public final boolean initDefferedSms(String localUri, String remoteUri, String localMsrpUrl,
            String username, String domain, String authName, String localId, String fromUri)
            throws RemoteException {
        return PJSIPManager.initDefferedSms(localUri, remoteUri, localMsrpUrl, username, domain, authName,
                localId, fromUri);
    }

    @Override
    public final int getCallQuality(int callId) throws RemoteException {
        return PJSIPManager.getCallQuality(callId);
    }

    /**
     * Shared by getCallerName and getCallerNumber. It takes the same lock as makeCall and returns
     * null when no entry exists for the id.
     */
    private Uri getParty(int callId) {
        synchronized (this.callParties) {
            return this.callParties.get(callId);
        }
    }
}
