/*
 * Turns NAB sync-session callbacks into app-wide broadcasts sent through the owning SyncAdapter's
 * context. An invalid session, a sync error and a finished sync each call resetSession on the
 * adapter before broadcasting. A started sync only broadcasts.
 */
package my.cybelix.contacts.sync;

import android.content.Intent;

import com.jalvatra.util.Log;

import my.cybelix.nab.SyncCallback;

final class NabSyncListener implements SyncCallback {

  final SyncAdapter syncAdapter;

  NabSyncListener(final SyncAdapter syncAdapter) {
    this.syncAdapter = syncAdapter;
  }

  /**
   * An invalid session and a sync error send the same error action, so receivers cannot tell the
   * two apart from the intent.
   */
  @Override
  public final void onSessionInvalid() {
    Log.e("Nab onAuthenticationError");
    syncAdapter.resetSession();

    Intent result = new Intent("my.cybelix.ACTION_NAB_SYNC_FINISHED_WITH_ERROR");
    syncAdapter.context.sendBroadcast(result);
  }

  @Override
  public final void onSyncError(final int errorCode) {
    // The error code goes only to the log and is not added to the broadcast intent.
    Log.w("Nab onSyncRequestSendError: " + errorCode);
    syncAdapter.resetSession();

    Intent result = new Intent("my.cybelix.ACTION_NAB_SYNC_FINISHED_WITH_ERROR");
    syncAdapter.context.sendBroadcast(result);
  }

  @Override
  public final void onSyncStarted() {
    Log.i("Nab onSyncStarted");
    Intent result = new Intent("my.cybelix.ACTION_NAB_SYNC_STARTED");
    syncAdapter.context.sendBroadcast(result);
  }

  @Override
  public final void onSyncFinished() {
    Log.i("Nab onSyncCompleted");
    syncAdapter.resetSession();

    Intent result = new Intent("my.cybelix.ACTION_NAB_SYNC_FINISHED");
    syncAdapter.context.sendBroadcast(result);
  }
}
