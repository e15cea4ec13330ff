package my.cybelix.service.sip;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalvatra.pjsipwrapper.DeviceConfigs;
import com.jalvatra.pjsipwrapper.PJSIPAudio;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.settings.AudioSettings;
import com.jalvatra.sip.Codec;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import java.net.InetAddress;
import java.net.UnknownHostException;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.settings.AppSettings;
import my.cybelix.util.DeviceInfo;

/**
 * Class responsible for managing PJSIP stack.
 * It acts as entry point between PJSIP and Vippie codebase.
 *
 */
public final class PJSIPManager {

    /**
     * Id of created account. Can be obtained from PJSIP.
     */
    private static int accountId = -1;
    /**
     * Context which can be used to "communicate" with other classes via {@link Intent}s.
     */
    protected static Context context;
    /**
     * Set by register() and read later by buildSipUri() and initTunnel(), so those always see the
     * values of the last registration.
     */
    private static String domain;
    private static String username;
    private static String displayName;
    private static String authName;
    /**
     * Port 5060 is left out of the account uri; see buildSipUri().
     */
    private static int port;
    /**
     * Value 1 makes applyTransportParams() add TCP parameters to uris; any other value leaves uris
     * unchanged.
     */
    private static int transportType;
    /**
     * Current sip registration state.
     */
    static int regState;

    /**
     * Guard for nearly every call below: while false they log and return a default instead of
     * reaching the native stack.
     */
    private static boolean initialized = false;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Initializes PJSIP stack.
     * @throws PJSIPInitException PJSIPWrapper.init() or PJSIPWrapper.main() failed 
     */
    public static synchronized void init() throws PJSIPInitException {
        // A second init() is a no-op, so new settings take effect only after release().
        if (initialized) {
            Log.w("PJSIPManager inited - ignoring init");
            return;
        }
        
        VippieApplication.resetSettings();
        
        final AppSettings s = VippieApplication.getSettings();
        // 1 - TCP, 0 - UDP
        final int transport = s.getTransport() == 1 ? 1 : 0;
        // with tunnel no transport params are added to uris
        // asked of the wrapper itself: isTunnelEnabled() answers false until init completes
        if(PJSIPWrapper.isTunnelEnabled()){
            // transportType only drives applyTransportParams(); the stack itself still gets the
            // transport value passed to init below.
            transportType = 0;
        } else {
            transportType = transport;
        }
        String outboundProxy = s.getOutboundProxy();
        // An empty proxy becomes null. A proxy without "sip:" gets the prefix plus TCP params,
        // e.g. "p" -> "sip:p;lr;transport=tcp". One already starting with "sip:" is passed
        // unchanged.
        if (isEmpty(outboundProxy)) {
            outboundProxy = null;
        } else if (!outboundProxy.startsWith("sip:")) {
            outboundProxy = "sip:" + outboundProxy;
            outboundProxy = applyTransportParams(outboundProxy);
        }
        String stun = s.getStunServer();
        // Stun mode 1 uses the custom server, 2 the configured server, and any other mode disables
        // STUN.
        switch (s.getStunMode()) {
        case 1:
            stun = s.getCustomStunServer();
            break;
        case 2:
            break;
        default:
            stun = null;
            break;
        }
        // An empty server name is passed as null, the same as disabled STUN.
        if (isEmpty(stun)) {
            stun = null;
        }
        Log.d("PJSIPManager.init: transport=" + transport
                + " outboundproxy=" + outboundProxy
                + " stunServer=" + stun);
        
        // The listener is set before init() so events raised during startup are delivered.
        PJSIPWrapper.setListener(new PJSIPEventListener());
        String ua = context.getString(R.string.app_name) + "/" + DeviceInfo.getAppVersion()
        + " (Android " + Build.VERSION.RELEASE + ")";
        Log.d("PJSIPManager.init: userAgent=" + ua);
        PJSIPWrapper.setUserAgent(ua);
        final int stat = PJSIPWrapper.init(
                transport,
                outboundProxy,
                stun,
                true,
                150,
                80,
                280,
                500,
                DeviceConfigs.getConfig().getInitFlags(),
                DeviceConfigs.getConfig().getInitOptions());
        // On a non-zero status initialized stays false, so init() can be called again.
        if (stat != 0) {
            throw new PJSIPInitException("PJSIPWrapper.init: " + stat);
        }

        // main() runs only after init() returned 0; a failure here also leaves initialized false.
        final int code = PJSIPWrapper.main();
        if (code != 0) {
            throw new PJSIPInitException("PJSIPWrapper.main(): " + code);
        }
        // Must be set before the codec step, because setCodecPriorities() does nothing while
        // uninitialized.
        initialized = true;
        setCodecPriorities();
    }
    
    /**
     * Destroys PJSIP stack.
     * @throws PJSIPException PJSIPWrapper.release() failed
     */
    public static synchronized void release() throws PJSIPException {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring release");
            return;
        }
        // Cleared first, so the manager counts as released even if the native release below fails.
        initialized = false;
        //remove all remaining accounts
        for (int id : PJSIPWrapper.getAccounts()) {
            removeAccount(id);
        }
        final int stat = PJSIPWrapper.release();
        // The listener is detached even when release fails, so no later native event is broadcast.
        PJSIPWrapper.setListener(null);
        if (stat != 0) {
            throw new PJSIPException("PJSIPWrapper.release(): " + stat);
        }
    }
    
    /**
     * Registers a new account.
     * @param aUsername username
     * @param aPassword account password
     * @param aDomain domain name
     * @param aPort remote address port
     * @param someAuthName authentication name
     * @param aDisplayName user's display name
     * @throws PJSIPException PJSIPWrapper.registerAccount() call failed
     */
    public static synchronized void register(String aUsername,
            String aPassword,
            String aDomain,
            int aPort,
            String someAuthName,
            String aDisplayName) throws PJSIPException {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring register");
            return;
        }

        // initialized is already true here, so init() only logs and returns.
        init();
        
        final AudioSettings s = VippieApplication.getSettings();
        final int option = s.getSampleRate();
        VippieApplication.resetSettings();
        // A getSampleRate() value of 1 forces port 0 for both the account uri and the registrar
        // uri.
        if (option == 1) {
            aPort = 0;
        }

        final String uri = s.getUri();

        domain = aDomain;
        username = aUsername;
        displayName = aDisplayName;
        authName = someAuthName;
        port = aPort;
        
        // Empty names are stored as null: the uri then has no quoted name and authentication uses
        // username.
        if (isEmpty(displayName)) {
            displayName = null;
        }
        if (isEmpty(authName)) {
            authName = null;
        }

        final String sipUri = buildSipUri();
        // The port is always written here, e.g. domain "d", port 5070 -> "sip:d:5070".
        final String reguri = String.format("sip:%s:%d", domain, port);
        
        // Must follow the field assignments above, because initTunnel() reads domain and port.
        if(isTunnelEnabled() && !isNewTunnel()){
            initTunnel();
        }
        
        // -1 is reported by getRegistrationState() until the listener delivers a state.
        regState = -1;
        
        Log.d(String.format("SIP register: uri=%s reguri=%s", sipUri, reguri));

        accountId = PJSIPWrapper.registerAccount(
                sipUri,
                reguri,
                uri,
                (authName != null) ? authName : username,
                aPassword,
                "",
                true,
                true);
        Log.d("PJSIPManager: register: id=" + accountId);
        // On failure accountId stays negative, so makeCall() keeps throwing until a register()
        // succeeds.
        if (accountId < 0) {
            throw new PJSIPException("PJSIPWrapper.register(): accountId=" + accountId);
        }
    }
    
    /**
     * Unregisters account.
     */
    public static synchronized void unregister() {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring unregister");
            return;
        }
        
        // Also clears accountId; a negative id is ignored.
        removeAccount(accountId);
    }

    /**
     * Makes a call to given uri.
     * @param aUri target uri
     * @param videoMode video mode 
     * @return call id
     * @throws PJSIPException PJSIPWrapper.makeCall(int, String) call failed or accountId < 0
     */
    public static synchronized int makeCall(Uri aUri, int videoMode) throws PJSIPException {
        // Returns -1 instead of throwing when uninitialized; callers must check for it.
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring call");
            return -1;
        }
        
        // A negative accountId means no successful register() yet, or the account was removed.
        if (accountId < 0) {
            throw new PJSIPException("PJSIPWrapper.makeCall: Account not registered");
        }
        Log.d(String.format("PJSIPManager make call - %s", aUri.getUriString()));
        String normalizedUri = prepareUri(aUri);
        Log.d(String.format("PJSIPManager make call - prepared %s", normalizedUri));
        int callId = PJSIPWrapper.makeCall(accountId, normalizedUri, videoMode);
        
        if (callId < 0) {
            throw new PJSIPException("PJSIPWrapper.makeCall: callId=" + callId);
        }
        return callId;
    }
    
    /**
     * Releases call with given id.
     * @param aCallId id of call to be released
     * @throws PJSIPException aCallId >= 0 and call to PJSIPWrapper.hangupCall(int) failed
     */
    public static synchronized void hangupCall(int aCallId) throws PJSIPException {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring release call");
            return;
        }
        // Negative ids are logged and ignored, not thrown.
        if (aCallId < 0) {
            Log.w("PJSIPManager releasing call with id < 0 ignored");
            return;
        }
       
        int status = PJSIPWrapper.hangupCall(aCallId);
        
        if (status != 0) {
            throw new PJSIPException("PJSIPWrapper.makeCall: status=" + status);
        }
    }
    
    /**
     * Accepts call with given id.
     * @param callId id of call to be accepted
     * @throws PJSIPException callId >= 0 and call to answerCall() failed
     */
    public static synchronized void acceptCall(int callId, boolean video) throws PJSIPException {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring accept call");
            return;
        }
        // 200 is the SIP OK response.
        if (callId >= 0) {
            answerCall(callId, 200, video);
        } else {
            Log.w("PJSIPManager answering call with id < 0 ignored");
        }
    }

    /**
     * Rejects call with given id.
     * @param callId id of call to be rejected
     * @throws PJSIPException callId >= 0 and call to answerCall() failed
     */
    public static synchronized void rejectCall(int callId) throws PJSIPException {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring reject call");
            return;
        }
        // 486 is the SIP Busy Here response.
        if (callId >= 0) {
            answerCall(callId, 486, false);
        } else {
            Log.w("PJSIPManager rejecting call with id < 0 ignored");
        }
    }
    
    /**
     * Shared by acceptCall() and rejectCall(); code is sent as the SIP response status.
     */
    private static synchronized void answerCall(int callId, int code, boolean video) throws PJSIPException {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring answer call");
            return;
        }
        final int status = PJSIPWrapper.answerCall(callId, code, video);
        if (status != 0) {
            throw new PJSIPException("PJSIPWrapper.answerCall: status=" + status);
        }
    }

    /**
     * Sends DTMF.
     * @param aCallId id of call through which DTMF event will be sent
     * @param aDigits DTMF digits
     * @param aDuration DTMF duration
     * @throws PJSIPException PJSIPWrapper.dialDTMF(int, String, int) call failed
     */
    public static synchronized void dialDTMF(int aCallId, String aDigits, int aDuration) throws PJSIPException {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring dial DTMF");
            return;
        }
        
        final int stat = PJSIPWrapper.dialDTMF(aCallId, aDigits, aDuration);
        
        if (stat != 0) {
            throw new PJSIPException("PJSIPWrapper.dialDTMF: status=" + stat);
        }
    }

    /**
     * Manages hold/ resume of call.
     * @param aCallId id of call which will be affected by this method
     * @param aHold <code>true</code> if we want to hold call, <code>false</code> if we want to resume
     * @throws PJSIPException PJSIPWrapper.setCallHold(int, boolean) failed
     */
    public static synchronized void setCallHold(int aCallId, boolean aHold) throws PJSIPException {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring call hold");
            return;
        }
        
        final int status = PJSIPWrapper.setCallHold(aCallId, aHold);
        
        if (status != 0) {
            throw new PJSIPException("PJSIPWrapper.setCallHold: status=" + status);
        }
    }
    
    /**
     * Adds call with given id to a conference.
     * @param aCallId id of call to be added
     */
    public static synchronized void addToConference(int aCallId) {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring add to conference");
            return;
        }
        PJSIPWrapper.addToConference(aCallId);
    }

    /**
     * Removes call with given id from a conference.
     * @param aCallId id of call to be removed
     */
    public static synchronized void removeFromConference(int aCallId) {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring remove from conference");
            return;
        }
        PJSIPWrapper.removeFromConference(aCallId);
    }
    
    /**
     * Transfers call with given id to a given destination.
     * @param aCallId id of call to be transfered
     * @param aDestination destination
     * @throws PJSIPException PJSIPWrapper.transferCall(int, String) failed
     */
    public static synchronized void transferCall(int aCallId, Uri aDestination) throws PJSIPException {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring transfer call");
            return;
        }
        final int status =  PJSIPWrapper.transferCall(aCallId, prepareUri(aDestination));
        
        if (status != 0) {
            throw new PJSIPException("PJSIPWrapper.transferCall: status=" + status);
        }
    }

    /**
     * Transfers two calls.
     * @param aCallId1 id of first call to be transfered
     * @param aCallId2 id of second call to be transfered
     * @throws PJSIPException PJSIPWrapper.transferCalls(int, int) failed
     */
    public static synchronized void transferCalls(int aCallId1, int aCallId2) throws PJSIPException {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring transfers calls");
            return;
        }
        final int status = PJSIPWrapper.transferCalls(aCallId1, aCallId2);

        if (status != 0) {
            throw new PJSIPException("PJSIPWrapper.transferCalls: status=" + status);
        }
    }
    
    /**
     * Sends a message to the given uri through the registered account.
     * @throws PJSIPException PJSIPWrapper.sendSMS() failed
     */
    public static synchronized void sendMessage(String aMessage, Uri aUri, String aContentType, String localId, String txUniqueMsgId) throws PJSIPException {
        if (!initialized) {
            Log.w("PJSIPManager not inited - send message");
            return;
        }

        final String useruri = PJSIPManager.buildSipUri();
        // A one-character message is padded with a space, e.g. "a" -> "a ".
        final String from = (aMessage.length() == 1) ? aMessage + " " : aMessage;
        final String uri = prepareUri(aUri);
        // The prepared uri is the request target; getUri() gives the To value.
        final String to = aUri.getUri();
        Log.d(String.format("PJSIPManager - send message - uri: %s to: %s from: %s number: %s message: %d char(s) confirmationId: %s",
        		uri, to, useruri, aUri, (aMessage == null ? -1 : aMessage.length()), txUniqueMsgId));
        final int status = PJSIPWrapper.sendSMS(accountId, from, uri, to, useruri, aContentType, localId, txUniqueMsgId);
        Log.d(String.format("PJSIPWrapper sendSMS - status: %d uri: %s", status, uri));

        if (status != 0) {
            throw new PJSIPException("PJSIPWrapper.sendMessage: status=" + status);
        }
    }
    
    /**
     * Applies the codec priorities to the PJSIP stack; a disabled codec gets 0, which drops it.
     */
    private static void setCodecPriorities() {
        // Called only from init() after initialized is set.
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring setCodecPriorities()");
            return;
        }
        for (Codec codecEntry : VippieApplication.getSipManager().getCodecManager().getCodecs()) {
            PJSIPWrapper.setCodecPriority(codecEntry.getName(), codecEntry.getPriority());
        }
    }
    
    /**
     * Sets echo cancellation mode.
     * @param aId echo cancellation mode
     */
    public static synchronized void setEchoCancellation(int aId) {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring set echo cancellation");
            return;
        }
        PJSIPAudio.setAEC(aId);
    }
    
    /**
     * Checks if tunnel (HTTP tunneling) is enabled.
     * @return <code>true</code> if tunnel is enabled, <code>false</code> otherwise
     */
    public static synchronized boolean isTunnelEnabled() {
        // Returns false before init completes, so init() asks PJSIPWrapper directly.
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring isTunnelEnabled");
            return false;
        }
        return PJSIPWrapper.isTunnelEnabled();
    }
    
    public static synchronized boolean isNewTunnel() {
          if (!initialized) {
              Log.w("PJSIPManager not inited - ignoring isNewTunnel");
              return false;
          }
          return PJSIPWrapper.isNewTunnel();
      }
    
    /**
     * Sets port used by tunnel.
     * @param port tunnel port
     */
    public static synchronized void setTunnelPort(int port) {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring setTunnelPort");
            return;
        }
        PJSIPWrapper.setTunnelPort(port);
    }
    
    /**
     * Sets IP address of tunnel server.
     * @param ip IP address of tunnel server
     */
    public static synchronized void setTunnelIP(String ip) {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring setTunnelIP");
            return;
        }
        PJSIPWrapper.setTunnelIP(ip);
    }
    
    /**
     * Uses the port and domain stored by register(); resolveHost() may block on a DNS lookup.
     */
    private static synchronized void initTunnel() throws PJSIPException {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring initTunnel");
            return;
        }
        PJSIPWrapper.setTunnelPort(port);
        // An unresolvable domain aborts register() with PJSIPException before any account is
        // created.
        String ip = resolveHost(domain);
        PJSIPWrapper.setTunnelIP(ip);
        Log.d("PJSIPManager: initTunnel ip=" + ip + ":" + port);
    }

    /**
     * Returns video mode for given call.
     * @param aCallId call id
     * @return video mode
     */
    public static synchronized int getRemoteVideoMode(int aCallId) {
        // -1 means the manager is not initialized.
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring getRemoteVideoMode");
            return -1;
        }
        return PJSIPWrapper.getRemoteVideoMode(aCallId);
    }
    
    public static synchronized int getLocalVideoMode(int aCallId) {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring getLocalVideoMode");
            return -1;
        }
        return PJSIPWrapper.getLocalVideoMode(aCallId);
    }
    
    /**
     * Publishes user presence. 
     * @param basic basic presence
     * @param extended extended presence
     */
    public static synchronized int publishMyPresence(final int basic, final String extended) {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring publishMyPresence");
            return -1;
        }
        // Uses the current accountId, which is -1 when no account is registered.
        return PJSIPWrapper.publishMyPresence(accountId, basic, extended);
    }

    public static synchronized int subscribeForPresence(final String uri, final boolean enabled) {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring subscribeForPresence");
            return -1;
        }
        return PJSIPWrapper.subscribeForPresence(uri, enabled);
    }

    /**
     * Responds to user presence subscription req.
     * @param uri remote party uri
     * @param accept will subscription request be accepted or not
     */
    public static synchronized int sendPresenceSubscribeRequestResponse(final String uri, final boolean accept) {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring sendPresenceSubscribeRequestResponse");
            return -1;
        }
        return PJSIPWrapper.sendPresenceSubscribeRequestResponse(accountId, uri, accept);
    }
    
    /**
     * Initializes the SDP session used for deferred SMS delivery.
     */
    public static synchronized boolean initDefferedSms(
            String localUri, String remoteUri, String localMsrpUrl,
            String username, String domain, String authName, String localId, String fromUri){
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring initDefferedSms");
            return false;
        }
        Log.d(String.format("initDefferedSmsSdpSession own_sip: %s, destination: %s, msrp_media: %s, user_name: %s, host: %s, auth_name: %s, proxy: %s",
                localUri, remoteUri, localMsrpUrl, username, domain, authName, fromUri));
        return PJSIPWrapper.initDefferedSmsSdpSession(
                localUri, remoteUri, localMsrpUrl, username, domain, authName, localId, fromUri);
    }
    
    /**
     * Gets call quality.
     * @param aCallId call id
     * @return call quality
     */
    public static synchronized int getCallQuality(int aCallId) {
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring getCallQuality");
            return -1;
        }
        return PJSIPWrapper.getCallQuality(aCallId);
    }
    
    /**
     * Removes account with given id.
     * @param id account id
     */
    private static void removeAccount(final int id) {
        // Negative ids are skipped; the native removal status is only logged, never thrown.
        if (id >= 0) {
            // accountId is cleared only when the removed account is the current one.
            if (accountId == id) {
                accountId = -1;
            }
            Log.d("PJSIPManager: removeAccount: id=" + id
                    + " status=" + PJSIPWrapper.removeAccount(id));
        }
    }
    
    private static String prepareUri(Uri uri) {
        String displayUri = uri.getDisplayUri();
        Log.v("Preparing uri: " + displayUri);
        // tel uris get no transport params; all others go through applyTransportParams().
        if (!"tel".equals(uri.getScheme())) {
            displayUri = applyTransportParams(displayUri);
        }
        Log.v("Prepared uri: " + displayUri);
        return displayUri;
    }
    
    private static String buildSipUri() {
        // E.g. user "u", domain "d", port 5070, no display name -> "sip:u@d:5070"; port 5060 with
        // name "N" -> "\"N\" <sip:u@d>".
        final String rdomain = (port != 5060) ? domain + ":" + port : domain;

        final String sipUri = (displayName != null)
            ? String.format("\"%s\" <sip:%s@%s>", displayName, username, rdomain)
            : String.format("sip:%s@%s", username, rdomain);

        return sipUri;
    }
    
    /**
     * Only null and "" count as empty; a blank string of spaces does not.
     */
    private static boolean isEmpty(String s) {
        return (s == null) || s.equals("");
    }

    public static synchronized boolean isInited() {
        return initialized;
    }
    
    /**
     * If account is registered then returns status code received from SIP server.
     * Otherwise returns 0.
     * @return int registration status code.
     */
    public static int getRegistrationState() {
        // 0 when no account is held, otherwise the last state stored by the listener.
        if (accountId < 0) {
            return 0;
        } else {
            return regState;
        }
    }
    
    private static String resolveHost(String host) throws PJSIPException {
        try {
            // For a host name this performs a DNS lookup; an IP literal comes back as the same
            // address.
            InetAddress addr = InetAddress.getByName(host);
            return addr.getHostAddress();
        } catch (UnknownHostException e) {
            throw new PJSIPException("Cannot resolve domain address.");
        }
    }

    public static final void sendBroadcast(Intent intent) {
        if(context != null) {
            // Limits delivery to this app's own package.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } else {
            // Without a context the event is dropped and only logged.
            Log.e("Context is null");
        }
    }
   
    /**
     * Only transportType 1 changes the uri, and a closing ">" stays last, e.g. "<sip:p>" ->
     * "<sip:p;lr;transport=tcp>".
     */
    private static String applyTransportParams(String uri) {
        switch (transportType) {
        case 1:
            if (uri.endsWith(">")) {
                StringBuffer b = new StringBuffer(uri.length() * 2);
                b.append(uri.substring(0, uri.length() - 1))
                .append(";lr;transport=tcp")
                .append(">");
                uri = b.toString();
            } else {
                uri = uri + ";lr;transport=tcp";
            }
            break;
        default:
            break;
        }
        
        return uri;
    }
}
