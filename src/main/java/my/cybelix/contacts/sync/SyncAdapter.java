package my.cybelix.contacts.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.jalvatra.util.Log;

import my.cybelix.VippieApplication;
import my.cybelix.nab.NabEntryFactory;
import my.cybelix.nab.NabSyncSession;
import my.cybelix.nab.SyncCallback;
import my.cybelix.nab.location.LocationPair;
import my.cybelix.nab.sync.CommandFactory;
import my.cybelix.nab.sync.DataStore;
import my.cybelix.util.DeviceInfo;

/**
 * Define a sync adapter for the app.
 * 
 * <p>
 * This class is instantiated in {@link SyncService}, which also binds
 * {@link SyncAdapter} to the system.  {@link SyncAdapter} should only be 
 * initialized in {@link SyncService}, never anywhere else.
 * 
 * <p>
 * The system calls onPerformSync() via an RPC call through the IBinder 
 * object supplied by {@link SyncService}.
 */
public final class SyncAdapter extends AbstractThreadedSyncAdapter {
  
  private NabSyncSession session;
  private final DataStore storeListener = new NabStoreListener(this);
  private final SyncCallback syncCallback = new NabSyncListener(this);
  Context context;

  /**
   * Set up the sync adapter
   */
  public SyncAdapter(final Context context) {
    // Passing true lets the framework handle initialize-only sync requests by marking the account
    // syncable itself.
    super(context, true);
    this.context = context;
    // The factory is set here, once per adapter, so it is in place before any session is built in
    // onPerformSync.
    CommandFactory.setFactory(new NabEntryFactory());
  }

  @Override
  public final void onPerformSync(final Account account, final Bundle extras, final String authority,
      final ContentProviderClient provider, final SyncResult syncResult) {
    Log.i("SyncAdapter onPerformSync: " + account);

    try {
      // Settings are reloaded on every sync, so a changed login gets a new session rather than the
      // cached one.
      createSession();

      final LocationPair uri = new LocationPair(
          "contacts",
          "YTL_Contacts");
      session.startSync(uri);

    } catch (Exception e) {
      Log.w(e);
      syncResult.stats.numIoExceptions++;
    }
  }

  /**
   * Synchronized so overlapping syncs cannot both replace the session. The old session is kept
   * only when its uid and password still match.
   */
  private synchronized void createSession() {
    VippieApplication.resetSettings();
    my.cybelix.settings.AppSettings settings = VippieApplication.getSettings();
    String name = settings.getUserName();
    String password = settings.getPassword();
    // For example, name "alice" and settings.getDomain() returning "host" give the uid "alice@host".
    String uid = String.format("%s@%s", name, settings.getDomain());

    boolean valid = false;
    if (session != null) {
      valid = session.matchesCredentials(uid, password);
    }

    Log.v(String.format(
        "SyncAdapter creating session for user:%s previousSession:%b valid:%b",
        name, session != null, valid));

    if (valid) {
      Log.v("SyncAdapter reusing previous session instance");
    } else {
      String deviceId = DeviceInfo.getDeviceId(context);
      session = new NabSyncSession("proxy11.example", "/nab/sync",
          uid, password,
          deviceId);
      session.setDataProvider(storeListener);
      session.setCallback(syncCallback);
    }
  }

  synchronized void resetSession() {
    // The session has already ended itself (destroySession) before calling back; it is kept for
    // the next sync while uid and password match.
  }
}
