package my.cybelix.contacts.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {

  // Storage for an instance of the sync adapter
  private static SyncAdapter syncAdapter = null;
  // Object to use as a thread-safe lock
  private static final Object LOCK = new Object();

  /*
   * {@inheritDoc}
   */
  @Override
  public void onCreate() {
    // All service instances share one adapter; the lock stops two concurrent onCreate calls from
    // each building one.
    synchronized (LOCK) {
      if (syncAdapter == null) {
        syncAdapter = new SyncAdapter(getApplicationContext());
      }
    }
  }

  /*
   * {@inheritDoc}
   */
  @Override
  public IBinder onBind(Intent intent) {
    return syncAdapter.getSyncAdapterBinder();
  }
}
