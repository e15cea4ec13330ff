package com.jalvatra.pjsipwrapper;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * STAND-IN for the JNI face of the native PJSIP stack (a native library), which is outside code
 * and not part of this project. It has exactly the statics the app calls and answers them from
 * their inputs, firing the PjsipListener events a real stack would, on its own event thread (the
 * callers hold the PJSIPManager class lock while they call in). There is no network: a call or
 * message to the account's own address loops back as incoming; any other party accepts calls at
 * once and takes messages (send status 202). PjsipListener's callback names do not say what the
 * app's listener broadcasts; the stand-in fires the callback whose body does the job:
 * <ul>
 * <li>onCallStateChanged(code, user): registration result;</li>
 * <li>onDtmfReceived(callId, remoteUri): incoming call;</li>
 * <li>onMessageReceived(callId, state, status, reason): call state (1 CALLING, 2 INCOMING,
 * 3 EARLY, 4 CONNECTING, 5 CONFIRMED, 6 DISCONNECTED);</li>
 * <li>onCallMedia(from, contentType, headers, body, id): message received;</li>
 * <li>onBuddyStatus(to, confirmationId, status): message send status;</li>
 * <li>onCodecChanged(callId, mediaState): media state (1 active, 2 local hold, 3 remote hold);</li>
 * <li>onMediaStateChanged(callId, videoMode): video mode;</li>
 * <li>onIncomingCall(uri, basic, extended): presence of a buddy;</li>
 * <li>onLog(uri): presence subscription request;</li>
 * <li>onError(aPath, fromPath): MSRP session of a deferred SMS (remote path, local path);</li>
 * <li>onInfo(body): message-summary notice (MWI) of the account's mailbox, which takes the calls
 * the account refuses.</li>
 * </ul>
 * Tunnel support is not built into the stand-in, so isTunnelEnabled is false. The registrar
 * refuses (401) an account without user, auth name or password, and (403), where the system
 * property "pjsip.registrar" lists its accounts, any other credentials than those.
 */
public final class PJSIPWrapper {

    /** pj_status_t values the stack returns. */
    private static final int PJ_SUCCESS = 0;
    private static final int PJ_EINVAL = 70004;
    private static final int PJ_EINVALIDOP = 70013;
    private static final int PJ_ENOTFOUND = 70006;

    private static final int STATE_CALLING = 1;
    private static final int STATE_INCOMING = 2;
    private static final int STATE_EARLY = 3;
    private static final int STATE_CONNECTING = 4;
    private static final int STATE_CONFIRMED = 5;
    private static final int STATE_DISCONNECTED = 6;

    private static final int MEDIA_ACTIVE = 1;
    private static final int MEDIA_LOCAL_HOLD = 2;
    private static final int MEDIA_REMOTE_HOLD = 3;

    private static final class Account {
        int id;
        String uri;
        String user;
        String host;
        int port;
        int basic;
        String extended;
        /** Subscribed to its message summary (MWI); the mailbox's old voice messages. */
        boolean mwi;
        int oldVoice;
    }

    private static final class Call {
        int id;
        Account account;
        String remoteUri;
        boolean incoming;
        int state;
        int localVideo;
        int remoteVideo;
        int media;
        boolean conference;
        Call peer;
    }

    private static PjsipListener listener;
    private static String userAgent;
    private static boolean created;
    private static boolean started;
    private static int transport;
    private static String outboundProxy;
    private static String stunServer;
    private static int initFlags;
    private static int initOptions;
    private static int tunnelPort;
    private static String tunnelIp;
    private static int aecTail;
    private static int nextAccountId;
    private static int nextCallId;
    private static final Map<Integer, Account> accounts = new HashMap<Integer, Account>();
    private static final Map<Integer, Call> calls = new HashMap<Integer, Call>();
    private static final Map<String, Integer> codecPriorities = new HashMap<String, Integer>();
    /** Buddy uri to subscription state: false while pending, true once accepted. */
    private static final Map<String, Boolean> subscriptions = new HashMap<String, Boolean>();
    /** The mailbox server's new voice messages by account address; they outlast a registration. */
    private static final Map<String, Integer> newVoice = new HashMap<String, Integer>();
    /** Audio captured for a call to the own address; played back as its incoming audio. */
    private static final LinkedList<short[]> loopbackAudio = new LinkedList<short[]>();
    private static boolean audioOpen;

    private static final ExecutorService events = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            final Thread thread = new Thread(r, "pjsip-events");
            thread.setDaemon(true);
            return thread;
        }
    });

    private PJSIPWrapper() {
    }

    /** An event goes to the listener set when it was raised, like a native callback. */
    private abstract static class Event implements Runnable {
        final PjsipListener target = listener;

        abstract void fire(PjsipListener l);

        @Override
        public final void run() {
            if (target != null) {
                fire(target);
            }
        }
    }

    private static void post(Event event) {
        events.execute(event);
    }

    public static synchronized void setListener(PjsipListener aListener) {
        listener = aListener;
    }

    public static synchronized void setUserAgent(String ua) {
        userAgent = ua;
    }

    public static synchronized int init(int aTransport, String anOutboundProxy, String aStunServer,
            boolean vad, int jbInit, int jbMinPrefetch, int jbMaxPrefetch, int jbMax, int flags, int options) {
        if (created) {
            return PJ_EINVALIDOP;
        }
        // 0 - UDP, 1 - TCP; a proxy must be a SIP uri.
        if ((aTransport != 0 && aTransport != 1)
                || (anOutboundProxy != null && parseHost(anOutboundProxy) == null)) {
            return PJ_EINVAL;
        }
        transport = aTransport;
        outboundProxy = anOutboundProxy;
        stunServer = aStunServer;
        initFlags = flags;
        initOptions = options;
        created = true;
        return PJ_SUCCESS;
    }

    public static synchronized int main() {
        if (!created) {
            return PJ_EINVALIDOP;
        }
        started = true;
        return PJ_SUCCESS;
    }

    public static synchronized int[] getAccounts() {
        final int[] ids = new int[accounts.size()];
        int i = 0;
        for (Integer id : accounts.keySet()) {
            ids[i++] = id;
        }
        return ids;
    }

    /** Destroys the stack: calls still up are disconnected, accounts dropped. */
    public static synchronized int release() {
        if (!created) {
            return PJ_EINVALIDOP;
        }
        for (Call call : new ArrayList<Call>(calls.values())) {
            disconnect(call, 503, "Service Unavailable");
        }
        accounts.clear();
        subscriptions.clear();
        created = false;
        started = false;
        return PJ_SUCCESS;
    }

    /**
     * Adds the account and registers it: 200 when the account is complete (user, authentication
     * name and password), else 401 (the registrar refuses it). Without a host the uris are
     * malformed and the account is not added (-1).
     */
    public static synchronized int registerAccount(String accountUri, String registrarUri, String uri,
            String authName, String password, String realm, boolean publish, boolean mwi) {
        final String user = parseUser(accountUri);
        final String host = parseHost(accountUri);
        if (!started || host == null || parseHost(registrarUri) == null) {
            return -1;
        }
        final Account account = new Account();
        account.id = nextAccountId++;
        account.uri = user == null ? "sip:" + host : "sip:" + user + "@" + host;
        account.user = user;
        account.host = host;
        account.port = parsePort(registrarUri);
        accounts.put(account.id, account);
        final boolean complete = user != null && !isEmpty(authName) && !isEmpty(password);
        // wrong credentials get the registrar's 403 once the digest challenge has been answered
        final int code = !complete ? 401 : knowsAccount(authName, password) ? 200 : 403;
        post(new Event() {
            @Override
            void fire(PjsipListener l) {
                l.onCallStateChanged(code, code == 200 ? account.user : null);
            }
        });
        // the mailbox server answers a message-summary subscription with its state at once
        account.mwi = code == 200 && mwi;
        notifyMailbox(account);
        return account.id;
    }

    /**
     * The registrar's accounts come from the system property "pjsip.registrar": entries
     * "authName:password" (the name the app authenticates with, <user>_ht1@<domain>) separated by
     * commas; without it, the registrar takes any complete account.
     */
    private static boolean knowsAccount(String authName, String password) {
        final String accounts = System.getProperty("pjsip.registrar");
        if (accounts == null) {
            return true;
        }
        for (String entry : accounts.split(",")) {
            if (entry.trim().equals(authName + ":" + password)) {
                return true;
            }
        }
        return false;
    }

    public static synchronized int removeAccount(int id) {
        final Account account = accounts.remove(id);
        if (account == null) {
            return PJ_ENOTFOUND;
        }
        for (Call call : new ArrayList<Call>(calls.values())) {
            if (call.account == account) {
                disconnect(call, 200, "Normal call clearing");
            }
        }
        return PJ_SUCCESS;
    }

    /**
     * Places a call: CALLING, then EARLY. A call to the own address rings back here as an incoming
     * call; any other party answers at once (CONFIRMED).
     */
    public static synchronized int makeCall(int accountId, String uri, int videoMode) {
        final Account account = accounts.get(accountId);
        if (account == null || parseUser(uri) == null) {
            return -1;
        }
        final Call call = newCall(account, addressOf(uri), false);
        call.localVideo = videoMode;
        setState(call, STATE_CALLING, 0, "");
        if (isOwnAddress(account, uri)) {
            final Call incoming = newCall(account, account.uri, true);
            incoming.remoteVideo = videoMode;
            call.peer = incoming;
            incoming.peer = call;
            post(new Event() {
                @Override
                void fire(PjsipListener l) {
                    l.onDtmfReceived(incoming.id, incoming.remoteUri);
                }
            });
            setState(incoming, STATE_INCOMING, 0, "");
            setState(call, STATE_EARLY, 180, "Ringing");
        } else {
            call.remoteVideo = videoMode;
            setState(call, STATE_EARLY, 180, "Ringing");
            confirm(call);
        }
        return call.id;
    }

    public static synchronized int hangupCall(int callId) {
        final Call call = calls.get(callId);
        if (call == null) {
            return PJ_ENOTFOUND;
        }
        if (call.state == STATE_CONFIRMED) {
            disconnect(call, 200, "Normal call clearing");
        } else if (call.incoming) {
            disconnect(call, 603, "Decline");
            leaveVoiceMessage(call);
        } else {
            disconnect(call, 487, "Request Terminated");
        }
        return PJ_SUCCESS;
    }

    /**
     * Answers an incoming call with the SIP code: 2xx connects it, 1xx keeps it ringing, anything
     * else rejects it (e.g. 486 Busy Here).
     */
    public static synchronized int answerCall(int callId, int code, boolean video) {
        final Call call = calls.get(callId);
        if (call == null) {
            return PJ_ENOTFOUND;
        }
        if (!call.incoming || call.state >= STATE_CONNECTING || code < 100 || code > 699) {
            return PJ_EINVALIDOP;
        }
        if (code < 200) {
            setState(call, STATE_EARLY, code, reasonOf(code));
        } else if (code < 300) {
            call.localVideo = video ? call.remoteVideo : 0;
            if (call.peer != null) {
                call.peer.remoteVideo = call.localVideo;
            }
            setState(call, STATE_CONNECTING, code, reasonOf(code));
            confirm(call);
            if (call.peer != null) {
                confirm(call.peer);
            }
        } else {
            disconnect(call, code, reasonOf(code));
            leaveVoiceMessage(call);
        }
        return PJ_SUCCESS;
    }

    public static synchronized int dialDTMF(int callId, String digits, int duration) {
        final Call call = calls.get(callId);
        if (call == null || call.state != STATE_CONFIRMED) {
            return PJ_EINVALIDOP;
        }
        if (digits == null || digits.length() == 0 || !digits.matches("[0-9*#A-Da-d]+") || duration <= 0) {
            return PJ_EINVAL;
        }
        return PJ_SUCCESS;
    }

    /** Puts a confirmed call on hold or takes it back; the far end sees a remote hold. */
    public static synchronized int setCallHold(int callId, boolean hold) {
        final Call call = calls.get(callId);
        if (call == null || call.state != STATE_CONFIRMED) {
            return PJ_EINVALIDOP;
        }
        setMedia(call, hold ? MEDIA_LOCAL_HOLD : MEDIA_ACTIVE);
        if (call.peer != null) {
            setMedia(call.peer, hold ? MEDIA_REMOTE_HOLD : MEDIA_ACTIVE);
        }
        return PJ_SUCCESS;
    }

    public static synchronized int addToConference(int callId) {
        return setConference(callId, true);
    }

    public static synchronized int removeFromConference(int callId) {
        return setConference(callId, false);
    }

    /** Blind transfer: the party accepts the REFER and this call ends. */
    public static synchronized int transferCall(int callId, String destination) {
        final Call call = calls.get(callId);
        if (call == null || call.state != STATE_CONFIRMED) {
            return PJ_EINVALIDOP;
        }
        if (parseUser(destination) == null) {
            return PJ_EINVAL;
        }
        disconnect(call, 200, "Call transferred");
        return PJ_SUCCESS;
    }

    /** Attended transfer: the two parties are joined and both calls end here. */
    public static synchronized int transferCalls(int callId1, int callId2) {
        final Call call1 = calls.get(callId1);
        final Call call2 = calls.get(callId2);
        if (call1 == null || call2 == null || call1 == call2
                || call1.state != STATE_CONFIRMED || call2.state != STATE_CONFIRMED) {
            return PJ_EINVALIDOP;
        }
        disconnect(call1, 200, "Call transferred");
        disconnect(call2, 200, "Call transferred");
        return PJ_SUCCESS;
    }

    /**
     * Sends a MESSAGE; the send status is 202 (accepted). A message to the own address also comes
     * back as received.
     */
    public static synchronized int sendSMS(int accountId, final String message, String uri, final String to,
            String from, final String contentType, String localId, final String confirmationId) {
        final Account account = accounts.get(accountId);
        if (account == null) {
            return PJ_EINVALIDOP;
        }
        if (message == null || parseUser(uri) == null) {
            return PJ_EINVAL;
        }
        post(new Event() {
            @Override
            void fire(PjsipListener l) {
                l.onBuddyStatus(to, confirmationId, 202);
            }
        });
        if (isOwnAddress(account, uri)) {
            final String sender = addressOf(from);
            // a Message/CPIM reaches the app as its payload: the inner content type and the text
            final String[] cpim = "message/cpim".equalsIgnoreCase(contentType) ? message.split("\r\n\r\n", 3) : null;
            final boolean wrapped = cpim != null && cpim.length == 3 && cpim[1].startsWith("Content-Type:");
            final String type = wrapped ? cpim[1].substring("Content-Type:".length()).trim() : contentType;
            final String text = wrapped ? cpim[2] : message;
            final String[] headerLines = {"From: <" + sender + ">", "To: <" + addressOf(to) + ">",
                    "Content-Type: " + type};
            final String messageId = UUID.randomUUID().toString();
            post(new Event() {
                @Override
                void fire(PjsipListener l) {
                    l.onCallMedia(sender, type, headerLines, text, messageId);
                }
            });
        }
        return PJ_SUCCESS;
    }

    public static synchronized int setCodecPriority(String codec, int priority) {
        if (codec == null || priority < 0 || priority > 255) {
            return PJ_EINVAL;
        }
        codecPriorities.put(codec, priority);
        return PJ_SUCCESS;
    }

    public static synchronized boolean isTunnelEnabled() {
        return false;
    }

    public static synchronized boolean isNewTunnel() {
        return false;
    }

    public static synchronized void setTunnelPort(int port) {
        tunnelPort = port;
    }

    public static synchronized void setTunnelIP(String ip) {
        tunnelIp = ip;
    }

    public static synchronized int getRemoteVideoMode(int callId) {
        final Call call = calls.get(callId);
        return call == null ? -1 : call.remoteVideo;
    }

    public static synchronized int getLocalVideoMode(int callId) {
        final Call call = calls.get(callId);
        return call == null ? -1 : call.localVideo;
    }

    /** Percent of media delivered: the stand-in's link loses nothing, so 100 while media flows. */
    public static synchronized int getCallQuality(int callId) {
        final Call call = calls.get(callId);
        if (call == null || call.state != STATE_CONFIRMED) {
            return -1;
        }
        return call.media == MEDIA_ACTIVE ? 100 : 0;
    }

    /** Publishes the own presence; an accepted subscription to the own address gets it. */
    public static synchronized int publishMyPresence(int accountId, int basic, String extended) {
        final Account account = accounts.get(accountId);
        if (account == null) {
            return PJ_EINVALIDOP;
        }
        account.basic = basic;
        account.extended = extended;
        if (Boolean.TRUE.equals(subscriptions.get(account.uri))) {
            notifyPresence(account);
        }
        return PJ_SUCCESS;
    }

    /**
     * Subscribes to (or drops) a buddy's presence. A subscription to the own address arrives here
     * as a subscription request.
     */
    public static synchronized int subscribeForPresence(final String uri, boolean enabled) {
        final String address = addressOf(uri);
        if (parseUser(address) == null) {
            return PJ_EINVAL;
        }
        if (!enabled) {
            return subscriptions.remove(address) != null ? PJ_SUCCESS : PJ_ENOTFOUND;
        }
        subscriptions.put(address, Boolean.FALSE);
        for (Account account : accounts.values()) {
            if (isOwnAddress(account, address)) {
                post(new Event() {
                    @Override
                    void fire(PjsipListener l) {
                        l.onLog(address);
                    }
                });
            }
        }
        return PJ_SUCCESS;
    }

    public static synchronized int sendPresenceSubscribeRequestResponse(int accountId, String uri, boolean accept) {
        final Account account = accounts.get(accountId);
        final String address = addressOf(uri);
        if (account == null || !subscriptions.containsKey(address)) {
            return PJ_ENOTFOUND;
        }
        if (accept) {
            subscriptions.put(address, Boolean.TRUE);
            notifyPresence(account);
        } else {
            subscriptions.remove(address);
        }
        return PJ_SUCCESS;
    }

    /**
     * Sets up the MSRP session of a deferred SMS (the app passes user@host without a scheme). The
     * deferred-messaging server at the remote's host answers with its path, port 2855, the session
     * named after the local user (see stubs/example/carrier/DeferredMessagingServer); the remote
     * path and the local one are reported back.
     */
    public static synchronized boolean initDefferedSmsSdpSession(String localUri, String remoteUri,
            final String localMsrpUrl, String username, String domain, String authName, String localId,
            final String fromUri) {
        final String remote = remoteUri != null && remoteUri.indexOf(':') < 0 ? "sip:" + remoteUri : remoteUri;
        if (!started || parseUser(remote) == null || isEmpty(localMsrpUrl) || isEmpty(localUri)) {
            return false;
        }
        final String remotePath = "msrp://" + parseHost(remote) + ":2855/" + localUri.replaceFirst("^sips?:", "") + ";tcp";
        final String localPath = "msrp://" + localMsrpUrl + ";tcp";
        post(new Event() {
            @Override
            void fire(PjsipListener l) {
                l.onError(remotePath, localPath);
            }
        });
        return true;
    }

    /** Writes the call's negotiated SDP; the video line only when the call has video. */
    public static synchronized int saveVideoSdp(int callId, String path) {
        final Call call = calls.get(callId);
        if (call == null) {
            return PJ_ENOTFOUND;
        }
        final StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\n");
        sdp.append("o=- ").append(call.id).append(" 0 IN IP4 127.0.0.1\n");
        sdp.append("s=").append(userAgent == null ? "-" : userAgent).append("\n");
        sdp.append("c=IN IP4 127.0.0.1\n");
        sdp.append("t=0 0\n");
        if (call.localVideo != 0 || call.remoteVideo != 0) {
            sdp.append("m=video ").append(10000 + 2 * call.id).append(" RTP/AVP 96\n");
            sdp.append("a=rtpmap:96 ").append(videoCodec()).append("/90000\n");
        }
        try {
            final FileWriter writer = new FileWriter(path);
            writer.write(sdp.toString());
            writer.close();
        } catch (IOException e) {
            return PJ_EINVAL;
        }
        return PJ_SUCCESS;
    }

    public static synchronized void enableSoundPreprocessing(int frameSize, int sampleRate, int noiseSuppression,
            float dereverbLevel, float dereverbDecay) {
        // The stand-in has no DSP: the audio passes unchanged.
    }

    public static synchronized void setAEC(int tail, int options) {
        aecTail = tail;
    }

    /** Captured audio: for a call to the own address it becomes the incoming audio. */
    public static synchronized int sendAudio(short[] samples, int count) {
        for (Call call : calls.values()) {
            if (call.peer != null && call.state == STATE_CONFIRMED && call.media == MEDIA_ACTIVE) {
                final short[] frame = new short[count];
                System.arraycopy(samples, 0, frame, 0, count);
                loopbackAudio.add(frame);
                // keeps about a second of 20 ms frames
                while (loopbackAudio.size() > 50) {
                    loopbackAudio.removeFirst();
                }
                break;
            }
        }
        return count;
    }

    /** Audio to play: looped-back frames, silence when there are none. */
    public static synchronized int receiveAudio(short[] samples, int count) {
        int filled = 0;
        while (filled < count && !loopbackAudio.isEmpty()) {
            final short[] frame = loopbackAudio.getFirst();
            final int n = Math.min(frame.length, count - filled);
            System.arraycopy(frame, 0, samples, filled, n);
            filled += n;
            loopbackAudio.removeFirst();
            if (n < frame.length) {
                final short[] rest = new short[frame.length - n];
                System.arraycopy(frame, n, rest, 0, rest.length);
                loopbackAudio.addFirst(rest);
            }
        }
        for (int i = filled; i < count; i++) {
            samples[i] = 0;
        }
        return count;
    }

    private static Call newCall(Account account, String remoteUri, boolean incoming) {
        final Call call = new Call();
        call.id = nextCallId++;
        call.account = account;
        call.remoteUri = remoteUri;
        call.incoming = incoming;
        calls.put(call.id, call);
        return call;
    }

    private static void setState(final Call call, final int state, final int status, final String reason) {
        call.state = state;
        final int id = call.id;
        post(new Event() {
            @Override
            void fire(PjsipListener l) {
                l.onMessageReceived(id, state, status, reason);
            }
        });
    }

    private static void confirm(final Call call) {
        setState(call, STATE_CONFIRMED, 200, "OK");
        setMedia(call, MEDIA_ACTIVE);
        if (call.localVideo != 0 || call.remoteVideo != 0) {
            final int id = call.id;
            final int mode = call.remoteVideo;
            post(new Event() {
                @Override
                void fire(PjsipListener l) {
                    l.onMediaStateChanged(id, mode);
                }
            });
        }
        updateAudioDevice();
    }

    private static void setMedia(final Call call, final int media) {
        call.media = media;
        final int id = call.id;
        post(new Event() {
            @Override
            void fire(PjsipListener l) {
                l.onCodecChanged(id, media);
            }
        });
    }

    /** Ends the call and its looped-back peer with the same code. */
    private static void disconnect(Call call, int code, String reason) {
        for (Call c = call; c != null && c.state != STATE_DISCONNECTED; c = c.peer) {
            setState(c, STATE_DISCONNECTED, code, reason);
            calls.remove(c.id);
        }
        updateAudioDevice();
    }

    private static int setConference(int callId, boolean join) {
        final Call call = calls.get(callId);
        if (call == null || call.state != STATE_CONFIRMED) {
            return PJ_EINVALIDOP;
        }
        call.conference = join;
        return PJ_SUCCESS;
    }

    /**
     * A refused incoming call goes to the callee's mailbox, as a voicemail server does on busy or
     * decline: one more new message, told by a message-summary notice (MWI, RFC 3842).
     */
    private static void leaveVoiceMessage(Call call) {
        newVoice.merge(call.account.uri, 1, Integer::sum);
        notifyMailbox(call.account);
    }

    private static void notifyMailbox(Account account) {
        if (!account.mwi) {
            return;
        }
        final int voice = newVoice.getOrDefault(account.uri, 0);
        final String body = "Messages-Waiting: " + (voice > 0 ? "yes" : "no") + "\r\n"
                + "Message-Account: " + account.uri + "\r\n"
                + "Voice-Message: " + voice + "/" + account.oldVoice + " (0/0)\r\n";
        post(new Event() {
            @Override
            void fire(PjsipListener l) {
                l.onInfo(body);
            }
        });
    }

    private static void notifyPresence(Account account) {
        final String uri = account.uri;
        final int basic = account.basic;
        final String extended = account.extended;
        post(new Event() {
            @Override
            void fire(PjsipListener l) {
                l.onIncomingCall(uri, basic, extended);
            }
        });
    }

    /**
     * The sound device is opened through PJSIPAudio's init/start while a call is confirmed, and
     * closed through stop/close after the last one, as the native media layer does.
     */
    private static void updateAudioDevice() {
        boolean inCall = false;
        for (Call call : calls.values()) {
            inCall |= call.state == STATE_CONFIRMED;
        }
        if (inCall == audioOpen) {
            return;
        }
        audioOpen = inCall;
        if (!inCall) {
            loopbackAudio.clear();
        }
        final boolean open = inCall;
        post(new Event() {
            @Override
            void fire(PjsipListener l) {
                try {
                    if (open) {
                        invokeAudio("init", new Class<?>[] {boolean.class, boolean.class}, true, true);
                        invokeAudio("start", new Class<?>[0]);
                    } else {
                        invokeAudio("stop", new Class<?>[0]);
                        invokeAudio("close", new Class<?>[0]);
                    }
                } catch (Throwable e) {
                    System.err.println("PJSIPWrapper: sound device error: " + e);
                }
            }
        });
    }

    private static void invokeAudio(String name, Class<?>[] types, Object... args) throws Exception {
        final Method method = Class.forName("com.jalvatra.pjsipwrapper.PJSIPAudio").getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(null, args);
    }

    private static String videoCodec() {
        String best = "H264";
        int bestPriority = 0; // priority 0 drops a codec
        for (Iterator<Map.Entry<String, Integer>> it = codecPriorities.entrySet().iterator(); it.hasNext();) {
            final Map.Entry<String, Integer> entry = it.next();
            final String name = entry.getKey().toUpperCase();
            if (name.startsWith("H26") && entry.getValue() > bestPriority) {
                best = name.indexOf('/') > 0 ? name.substring(0, name.indexOf('/')) : name;
                bestPriority = entry.getValue();
            }
        }
        return best;
    }

    private static boolean isOwnAddress(Account account, String uri) {
        final String user = parseUser(uri);
        final String host = parseHost(uri);
        return user != null && user.equals(account.user) && (host == null || account.host.equalsIgnoreCase(host));
    }

    /** "\"Name\" <sip:u@h:5060;lr>" gives "sip:u@h:5060". */
    private static String addressOf(String uri) {
        if (uri == null) {
            return null;
        }
        String s = uri.trim();
        final int lt = s.indexOf('<');
        if (lt >= 0) {
            final int gt = s.indexOf('>', lt);
            s = s.substring(lt + 1, gt > lt ? gt : s.length());
        } else if (s.startsWith("\"")) {
            final int quote = s.indexOf('"', 1);
            s = s.substring(quote + 1).trim();
        }
        final int semicolon = s.indexOf(';');
        return semicolon >= 0 ? s.substring(0, semicolon) : s;
    }

    /** The part after the scheme and before any port, e.g. "u@h" for "sip:u@h:5060". */
    private static String hostPart(String uri) {
        final String address = addressOf(uri);
        if (address == null) {
            return null;
        }
        final int colon = address.indexOf(':');
        if (colon < 0) {
            return null;
        }
        final String scheme = address.substring(0, colon).toLowerCase();
        if (!scheme.equals("sip") && !scheme.equals("sips") && !scheme.equals("tel")) {
            return null;
        }
        return address.substring(colon + 1);
    }

    private static String parseUser(String uri) {
        final String rest = hostPart(uri);
        if (rest == null) {
            return null;
        }
        final int at = rest.indexOf('@');
        final String user = at >= 0 ? rest.substring(0, at) : (isTel(uri) ? rest : null);
        return isEmpty(user) ? null : user;
    }

    private static String parseHost(String uri) {
        final String rest = hostPart(uri);
        if (rest == null || isTel(uri)) {
            return null;
        }
        String host = rest.substring(rest.indexOf('@') + 1);
        final int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        return isEmpty(host) ? null : host;
    }

    private static boolean isTel(String uri) {
        return addressOf(uri).toLowerCase().startsWith("tel:");
    }

    private static int parsePort(String uri) {
        final String rest = hostPart(uri);
        final int colon = rest == null ? -1 : rest.lastIndexOf(':');
        try {
            return colon > rest.indexOf('@') ? Integer.parseInt(rest.substring(colon + 1)) : 5060;
        } catch (NumberFormatException e) {
            return 5060;
        }
    }

    private static String reasonOf(int code) {
        switch (code) {
            case 180: return "Ringing";
            case 183: return "Session Progress";
            case 200: return "OK";
            case 486: return "Busy Here";
            case 480: return "Temporarily Unavailable";
            case 487: return "Request Terminated";
            case 603: return "Decline";
            default: return "Status " + code;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
