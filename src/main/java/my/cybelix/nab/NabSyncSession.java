/*
 * Drives a SyncML session against the server. startSync sends an alert, each reply is handled on a
 * background looper, and the exchange repeats until a reply holds no statuses. Requests are posted
 * to a Handler as SyncRunnable tasks that use this session's connector and callback. Statuses and
 * commands go to a NabCommandHandler sharing this session's SessionStorage, whose next anchors are
 * copied to the data provider when the session ends. The data provider must be set before
 * startSync, and startSync also calls the callback, so that is needed too.
 */
package my.cybelix.nab;

import android.os.Handler;

import com.jalvatra.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import my.cybelix.nab.location.LocationPair;
import my.cybelix.nab.sync.AlertCommand;
import my.cybelix.nab.sync.Command;
import my.cybelix.nab.sync.CommandVisitor;
import my.cybelix.nab.sync.DataStore;
import my.cybelix.nab.sync.Status;
import my.cybelix.nab.sync.SyncMlException;
import my.cybelix.nab.sync.SyncRequest;
import my.cybelix.nab.sync.SyncResponse;
import my.cybelix.nab.sync.SyncSessionIds;
import my.cybelix.util.LooperHolder;

/**
 * OMA SyncML server session. Sends {@link SyncRequest} objects to server and dispatches
 * commands/status from server.
 */
public final class NabSyncSession {
    private Handler handler;
    /**
     * Package-private so that SyncRunnable can reach them; the connector is made together with the
     * handler on the first send.
     */
    NabConnector connector;
    SyncCallback callback;
    private DataStore        dataProvider;
    private CommandVisitor      eventHandler;
    private LocationPair               item;
    private long sessionStart;
    /**
     * Holds the session id, the message counter and whether the server has confirmed the
     * credentials.
     */
    final SyncSessionIds   state = new SyncSessionIds();
    private final SessionStorage                storage = new SessionStorage();
    private String host;
    private int port;
    private String path;
    private String username;
    private String password;
    private String imei;
    
    public NabSyncSession(String host, String path, String username, String password, String imei) {
        this.host = host;
        // The port is fixed at 6060 for every session.
        this.port = 6060;
        this.path = path;
        this.username = username;
        this.password = password;
        this.imei = imei;
    }
    
    
    public final boolean matchesCredentials(String username, String password) {
    	// Both must match exactly; a null argument gives false.
    	return this.username.equals(username) && this.password.equals(password);
    }


    /**
     * Begins synchronization for a given location.
     * @param item location of the data to synchronize
     * @throws SyncMlException
     */
    public final synchronized void startSync(LocationPair item) throws SyncMlException {
        if (dataProvider == null) throw new SyncMlException("Data provider not set");
        this.item = item;

        // Init sync session
        state.startSession();
        // A new handler for each sync, sharing this session's storage, so anchors recorded while
        // handling replies are flushed at the end.
        this.eventHandler = new NabCommandHandler(item, storage);
        callback.onSyncStarted();
        sessionStart = System.currentTimeMillis();
        
        // Create and send alert request
        SyncRequest request = createRequest();
        // The last anchor is the provider's stored data for the location and the next anchor is a
        // fresh timestamp; type 200 asks for a two-way sync.
        String anchor = dataProvider.getData(item);
        String curAnchor = AlertCommand.timestamp();
        request.newStatus().setSyncType(200).setSyncUriInfo(item).setAnchors(anchor, curAnchor);
        // The alert is the whole first message, so it is marked final.
        request.markFinal();
        sendRequest(request);
    }


    /**
     * Sets data provider for an active sync session.
     * @param provider data provider
     * @see {@link my.cybelix.nab.sync.DataStore}
     */
    public final synchronized void setDataProvider(DataStore provider) { this.dataProvider = provider; }
    public final void setCallback(SyncCallback listener) { this.callback = listener; }


    /**
     * Checks the authorization status of a response, applies its statuses and either
     * continues the session with the next request or finishes it.
     */
    void handleResponse(SyncResponse response, SyncCallback syncCallback) {
        // Statuses are applied before the reply's commands are turned into the next request. A
        // reply with no statuses is taken as the end: anchors and items are flushed, and the
        // finish callback fires.
        if (doCheckAuthorized(response)) {
            applyResponseCommands(response);
            if (response.getStatusCount() > 0) {
                SyncRequest next = createRequest();
                processItems(response, next);
                sendRequest(next);
            }
            else {
                flushChanges();
                destroySession();
                syncCallback.onSyncFinished();
            }
        }
        else {
            Log.w("Nab session not authorized!");
        }
    }


    private boolean doCheckAuthorized(SyncResponse response) {
        boolean authorized = true;

        int status = response.getAuthStatus();
        // A status of 0 or less means the reply has no auth status and counts as authorized. 212
        // or 200 confirm the session so later requests leave out credentials; anything else ends
        // the session and reports it invalid.
        if (status > 0) {
            if (status == 212 || status == 200) {
                Log.d("Nab session authorized: " + state.getSessionId());
                state.confirm();
            }
            else {
                authorized = false;
                Log.w("Nab authorization status: " + status); 
                destroySession();
                callback.onSessionInvalid();
            }
        }
        
        return authorized;
    }


    /**
     * Creates commonly typed request for given information.
     * @return request object
     */
    final SyncRequest createRequest() {
        final SyncRequest request = new SyncRequest();
        String target = String.format("http://%s:%d%s", host, port, path);

        request.setSessionId(state.getSessionId())
               .setMsgId(state.nextMsgId())
               .setTarget(target)
               .setSource(String.format("IMEI:%s", imei), username);

        // Credentials go into every request until the server has confirmed them.
        if (!state.isConfirmed()) {
            request.setCredentials(username, password);
        }

        return request;
    }


    /**
     * Resets the session ids and logs the time since the last startSync; it is called on finish,
     * on auth failure and from SyncRunnable on errors.
     */
    public final void destroySession() {
        Log.d("Destroying current session: " + state.getSessionId());
        state.reset();
        
        Log.d("NAB sync session time: " + com.calnoro.Duration.format(System.currentTimeMillis() - sessionStart));
    }

    private synchronized void sendRequest(SyncRequest request) {
        // The first send gets a looper from LooperHolder and creates the connector; requests then
        // run one at a time on that looper, in the order they were posted.
        if (handler == null) {
        	handler = new Handler(new LooperHolder().getLooper());
        	connector = new NabConnector(host, port, path, "utf-8", "utf-8");
        }

        Log.v("NabSyncSession scheduling sync request: " + request);
        handler.post(new SyncRunnable(this, request));
    }


    final void flushChanges() {
        // Only locations with a non-null next anchor are written, each under its own location.
        Set set = storage.getKeys();
        for (Iterator i = set.iterator(); i.hasNext(); ) {
            LocationPair item = (LocationPair)i.next();
            String cur = storage.getNextAnchor(item);
            if (cur != null) {
            	dataProvider.putData(item, cur);
            }
        }
        
        // The items the provider returns for a null location are all passed to saveAll; a null or
        // empty result skips the call.
        List assigned = dataProvider.findAllByUri((LocationPair) null);
        if (assigned != null && assigned.size() > 0) {
        	dataProvider.saveAll(assigned);
        }
    }

    /**
     * Remember, all statuses should be processed before commands to be sent.
     * @param response
     */
    private void applyResponseCommands(SyncResponse response) {
        Status[] statuses = response.getStatuses();
        for (int i = 0, l = statuses.length; i < l; i++) {
           // Statuses are visited with no request, so these visits never add anything to the next
           // request.
           statuses[i].accept(eventHandler, null, dataProvider);
        }
    }


    private void processItems(SyncResponse response, SyncRequest request) {
        final Command[] cmds = response.getCommands();
        for (int i = 0; i < cmds.length; i++) {
            cmds[i].accept(eventHandler, request, dataProvider);
        }
    }
}
