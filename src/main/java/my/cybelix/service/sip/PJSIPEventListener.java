/*
 * Receives callbacks from the PJSIPWrapper layer and turns each one into an app-internal Intent
 * broadcast, so other components learn of SIP events without calling into the stack. Every handler
 * builds an Intent with a fixed action, copies its arguments into extras and passes it to
 * PJSIPManager.sendBroadcast. That method limits delivery to this app's package and only logs an
 * error when no context is set. Two handlers also touch shared PJSIPManager state: one writes the
 * static registration state and one reads the static context. PJSIPManager.init installs an
 * instance as the wrapper listener, and release clears it.
 */
package my.cybelix.service.sip;

import android.content.Intent;

import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.pjsipwrapper.PjsipListener;

public final class PJSIPEventListener implements PjsipListener {

    @Override
    public final void onCallStateChanged(final int regState, final String reason) {
        // Stored before broadcasting so getRegistrationState reports the new code at once, unless
        // no account is registered (accountId < 0), when it returns 0; the reason string goes out
        // under EXTRA_MSISDN.
        PJSIPManager.regState = regState;
        Intent broadcastIntent = new Intent("my.cybelix.REGSTATE_CHANGED");
        broadcastIntent.putExtra("EXTRA_REGSTATE", regState);
        broadcastIntent.putExtra("EXTRA_MSISDN", reason);
        PJSIPManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public final void onDtmfReceived(final int callId, final String dtmf) {
        Intent broadcastIntent = new Intent("my.cybelix.INCOMING_CALL");
        broadcastIntent.putExtra("EXTRA_CALL_ID", callId);
        broadcastIntent.putExtra("EXTRA_URI", dtmf);
        // Queried when the broadcast is built; PJSIPManager returns -1 here while the stack is not
        // initialized.
        broadcastIntent.putExtra("EXTRA_VIDEO_MODE", PJSIPManager.getRemoteVideoMode(callId));
        PJSIPManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public final void onMessageReceived(final int callId, final int callState, final int mediaState,
            final String events) {
        // state 5: save the negotiated video SDP for the call
        if (callState == 5) {
            // One file per call id in the app cache directory, e.g. call 3 gives
            // <cacheDir>/video3.sdp.
            PJSIPWrapper.saveVideoSdp(callId, PJSIPManager.context.getCacheDir() + "/video" + callId + ".sdp");
        }
        
        Intent broadcastIntent = new Intent("my.cybelix.CALLSTATE_CHANGED");
        broadcastIntent.putExtra("EXTRA_CALL_ID", callId);
        broadcastIntent.putExtra("EXTRA_CALLSTATE", callState);
        broadcastIntent.putExtra("EXTRA_STATUS", mediaState);
        broadcastIntent.putExtra("EXTRA_STATUS_INFO", events);
        PJSIPManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public final void onCallMedia(final String remoteParty, final String messageUri,
            final String[] messageHeaders, final String messageBodyXml, final String messageId) {
        Intent broadcastIntent = new Intent("my.cybelix.MESSAGE_RECEIVED");
        broadcastIntent.putExtra("EXTRA_MESSAGE_FROM", remoteParty);
        broadcastIntent.putExtra("EXTRA_CONTENT_TYPE", messageUri);
        broadcastIntent.putExtra("EXTRA_MESSAGE_BODY", messageBodyXml);
        // The headers go out as a String array extra, and the messageUri argument is sent as
        // EXTRA_CONTENT_TYPE.
        broadcastIntent.putExtra("EXTRA_MESSAGE_HEADERS", messageHeaders);
        broadcastIntent.putExtra("EXTRA_MESSAGE_ID", messageId);
        PJSIPManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public final void onBuddyStatus(String remoteParty, String status, int autoGenMsgId) {
        Intent broadcastIntent = new Intent("my.cybelix.MESSAGE_SEND_STATUS");
        broadcastIntent.putExtra("EXTRA_MESSAGE_TO", remoteParty);
        broadcastIntent.putExtra("EXTRA_MESSAGE_CONFIRMATION_ID", status);
        // Here the int argument is the status, while the status string carries the confirmation
        // id.
        broadcastIntent.putExtra("EXTRA_STATUS", autoGenMsgId);
        PJSIPManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public final void onCodecChanged(final int callId, final int newCodecId) {
        Intent broadcast = new Intent("my.cybelix.MEDIASTATE_CHANGED");
        broadcast.putExtra("EXTRA_CALL_ID", callId);
        // The second argument is sent as the media state value.
        broadcast.putExtra("EXTRA_MEDIA_STATE", newCodecId);
        PJSIPManager.sendBroadcast(broadcast);
    }

    @Override
    public final void onMediaStateChanged(final int callId, final int newState) {
        Intent broadcastIntent = new Intent("my.cybelix.VIDEOMODE_CHANGED");
        broadcastIntent.putExtra("EXTRA_CALL_ID", callId);
        broadcastIntent.putExtra("EXTRA_VIDEO_MODE", newState);
        PJSIPManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public final void onInfo(String xml) {
        Intent intent = new Intent("my.cybelix.MWI");
        intent.putExtra("EXTRA_MESSAGE_BODY", xml);
        PJSIPManager.sendBroadcast(intent);
    }

    @Override
    public final void onIncomingCall(final String uri, final int status, final String thirdPartyNumber) {
        Intent intent = new Intent("my.cybelix.SIP_PRESENCE");
        intent.putExtra("EXTRA_URI", uri);
        intent.putExtra("EXTRA_STATUS", status);
        intent.putExtra("EXTRA_STATUS_INFO", thirdPartyNumber);
        PJSIPManager.sendBroadcast(intent);
    }

    @Override
    public final void onLog(String uri) {
        Intent intent = new Intent("my.cybelix.SIP_PRESENCE_SUBSCRIPTION_REQUEST");
        intent.putExtra("EXTRA_URI", uri);
        PJSIPManager.sendBroadcast(intent);
    }

    @Override
    public final void onReady() {
        // Carries no extras, so receivers get only the action.
        PJSIPManager.sendBroadcast(new Intent("my.cybelix.DEREGISTERED"));
    }

    @Override
    public final void onError(final String apath, final String fromPath) {
        Intent intent = new Intent("my.cybelix.DEFFERED_SMS_MSRP_SESSION");
        intent.putExtra("EXTRA_A_PATH", apath);
        intent.putExtra("EXTRA_FROM_PATH", fromPath);
        PJSIPManager.sendBroadcast(intent);
    }

    @Override
    public final void onAccountRegistered(final String oldUri, final String newUri) {
        final Intent intent = new Intent("my.cybelix.URI_BINDING");
        // Both URIs share one String array extra, with the old one at index 0 and the new one at
        // index 1.
        intent.putExtra("EXTRA_URI", new String[]{ oldUri, newUri });
        PJSIPManager.sendBroadcast(intent);
    }
}
