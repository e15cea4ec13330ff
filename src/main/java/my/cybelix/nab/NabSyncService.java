package my.cybelix.nab;

import android.content.Context;

import java.util.List;

import my.cybelix.nab.location.LocationPair;
import my.cybelix.nab.sync.DataItem;

/**
 * Nab service manages communication with SyncML server.
 */
public interface NabSyncService {
	long getTimestamp(NabContact item);

	boolean isFirstSync(NabContact item);

	boolean isComplete(NabContact item);

	String getNextAnchor(NabContact item);

	void saveItem(DataItem item);


	/**
	 * Retrieves items for given data provider
	 * @param location location of data
	 * @return list of items
	 */
	List getItems(LocationPair location);

	/**
	 * Retrieves anchor string for given dbPath. Anchor represents session state for a given NAB resource.
	 * @param location location of data
	 * @return anchor string
	 */
	String getAnchor(LocationPair location);


	/**
	 * Saves new anchor string as state of a NAB resource.
	 * @param location location of data
	 */
	void setAnchor(LocationPair location, String anchor);
	
	
	void saveItems(List items);

	/**
	 * Stores a contact received from the server.
	 * @return local id of the new contact
	 */
	long insert(NabContact item);

	/**
	 * Replaces a stored contact with the one received from the server.
	 * @return true if the contact was stored
	 */
	boolean update(NabContact item);

	boolean exists(NabContact item);

	/**
	 * Deletes a stored contact the server deleted.
	 * @return true if the contact was deleted
	 */
	boolean delete(NabContact item);

	/**
	 * Drops an item from the changes still to be sent, once the server has taken it.
	 */
	void remove(DataItem item);

	/**
	 * Called after local contacts changed, so the changes reach the server.
	 */
	void refresh();

	void forceSync();

	/**
	 * Registers a single listener implementation.
	 * @param listener event callback
	 */
	void addListener(NabListener listener);
	
	
	void removeListener(NabListener listener);

	boolean isSyncInProgress(Context context);
	
	
}
