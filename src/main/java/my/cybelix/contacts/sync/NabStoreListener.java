/*
 * Adapts the storage calls a NAB sync session makes into calls on the NAB manager, which is
 * fetched from VippieApplication on every call rather than held. Each LocationPair has its own
 * anchor string: getData reads it and putData logs and stores it. Item lookups, single-item
 * changes and bulk saves are passed straight through, and each one returns whatever the manager
 * returns.
 */
package my.cybelix.contacts.sync;

import com.jalvatra.util.Log;

import java.util.List;

import my.cybelix.VippieApplication;
import my.cybelix.nab.NabContact;
import my.cybelix.nab.location.LocationPair;
import my.cybelix.nab.sync.DataItem;
import my.cybelix.nab.sync.DataStore;

final class NabStoreListener implements DataStore {

  /**
   * Set once in the constructor; none of the methods below read it.
   */
  final SyncAdapter syncAdapter;

  NabStoreListener(final SyncAdapter syncAdapter) {
    this.syncAdapter = syncAdapter;
  }

  @Override
  public final List findAllByUri(final LocationPair locationPair) {
    return VippieApplication.getNabManager().getItems(locationPair);
  }

  /**
   * Returns the anchor recorded for this LocationPair, which a later putData for the same pair
   * replaces.
   */
  @Override
  public final String getData(final LocationPair uri) {
    return VippieApplication.getNabManager().getAnchor(uri);
  }

  @Override
  public final void putData(final LocationPair uri, final String data) {
    // Both the anchor and the pair are written to the debug log before the store is updated.
    Log.d(String.format("Nab storing last anchor: %s for uris: %s", data, uri));
    VippieApplication.getNabManager().setAnchor(uri, data);
  }

  @Override
  public final long insert(final DataItem item) {
    // Items must be NabContact here and in update, exists and delete; any other DataItem throws
    // ClassCastException. remove passes the item without a cast.
    return VippieApplication.getNabManager().insert((NabContact) item);
  }

  @Override
  public final boolean update(final DataItem item) {
    return VippieApplication.getNabManager().update((NabContact) item);
  }

  @Override
  public final boolean exists(final DataItem item) {
    return VippieApplication.getNabManager().exists((NabContact) item);
  }

  @Override
  public final boolean delete(final DataItem item) {
    return VippieApplication.getNabManager().delete((NabContact) item);
  }

  /**
   * Passes the raw list through unchanged, with no per-item cast or check.
   */
  @Override
  public final void saveAll(final List items) {
    VippieApplication.getNabManager().saveItems(items);
  }

  @Override
  public final void remove(final DataItem item) {
    VippieApplication.getNabManager().remove(item);
  }
}
