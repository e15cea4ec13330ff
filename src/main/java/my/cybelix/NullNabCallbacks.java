/*
 * A NabSyncService that does nothing: every query reports false, zero or null, and every write,
 * listener change, sync or refresh is ignored, so no contact is ever stored or found.
 */
package my.cybelix;

import android.content.Context;

import java.util.List;

import my.cybelix.nab.NabContact;
import my.cybelix.nab.NabListener;
import my.cybelix.nab.NabSyncService;
import my.cybelix.nab.location.LocationPair;
import my.cybelix.nab.sync.DataItem;

public final class NullNabCallbacks implements NabSyncService {

	@Override
	public final boolean isComplete(NabContact nabContact) {
		return false;
	}
	
	@Override
	public final boolean isFirstSync(NabContact nabContact) {
		return false;
	}
	
	@Override
	public final long getTimestamp(NabContact nabContact) {
		return 0L;
	}
	
	/**
	 * Returns null, not an empty value, so callers must check it before using the anchor.
	 */
	@Override
	public final String getNextAnchor(NabContact nabContact) {
		return null;
	}
	
	@Override
	public final void forceSync() {
		
	}

	@Override
	public final void addListener(NabListener nabListener) {
		
	}

	@Override
	public final void removeListener(NabListener nabListener) {
		
	}
	
	@Override
	public final boolean isSyncInProgress(Context context) {
		return false;
	}
	
	/**
	 * Returns null rather than an empty list, so iterating the result without a check throws
	 * NullPointerException.
	 */
	@Override
	public final List getItems(LocationPair locationPair) {
		return null;
	}
	
	@Override
	public final String getAnchor(LocationPair locationPair) {
		return null;
	}
	
	@Override
	public final void setAnchor(LocationPair locationPair, String s) {
		
	}
	
	@Override
	public final void saveItem(DataItem dataItem) {
		
	}
	
	@Override
	public final void saveItems(List list) {
		
	}

	/**
	 * Zero is the only id this class ever returns, because nothing is inserted.
	 */
	@Override
	public final long insert(NabContact nabContact) {
		return 0L;
	}

	/**
	 * update, exists and delete all report false because no contact is ever kept.
	 */
	@Override
	public final boolean update(NabContact nabContact) {
		return false;
	}

	@Override
	public final boolean exists(NabContact nabContact) {
		return false;
	}

	@Override
	public final boolean delete(NabContact nabContact) {
		return false;
	}

	@Override
	public final void remove(DataItem dataItem) {
		
	}

	@Override
	public final void refresh() {
		
	}

}
