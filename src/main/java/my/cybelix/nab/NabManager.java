/*
 * Backs the sync service with the Android contacts provider, the account sync framework and one
 * shared-preferences file. Session queries go to a NabContactsSession made at construction.
 * Anchors and the sync-in-progress flag live in the "my.cybelix.NabManager" preferences. Server
 * changes are written to the contacts provider as a sync adapter, and sent items are marked by
 * storing the server id as source id and clearing the dirty flag. forceSync asks the framework for
 * a manual contacts sync, and the nested receiver keeps the in-progress flag current.
 */
package my.cybelix.nab;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.jalvatra.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import my.cybelix.R;
import my.cybelix.contacts.auth.AppAuthenticator;
import my.cybelix.nab.contacts.ContactsCopier;
import my.cybelix.nab.location.LocationPair;
import my.cybelix.nab.sync.DataItem;

/**
 * Android implementation of Nab service.
 */
public final class NabManager implements NabSyncService {
	/**
	 * Holds the registered listeners without duplicates; copy-on-write lets them be added and
	 * removed from any thread.
	 */
	private CopyOnWriteArraySet listeners;
	private NabSession session;
	private Context context;
	
	
	public NabManager(Context context) {
		this.context = context;
		this.listeners = new CopyOnWriteArraySet();
		this.session = new NabContactsSession(context);
	}
	
	
	/**
	 * Mode 0 is MODE_PRIVATE, and commit writes synchronously, so the flag is stored before the
	 * receiver returns.
	 */
	private static void setSyncInProgress(Context context, boolean inProgress) {
		SharedPreferences settings = context
				.getSharedPreferences("my.cybelix.NabManager", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("sync_in_progress", inProgress);
		editor.commit();
	}
	
	
	@Override
	public final long getTimestamp(NabContact item) {
		return session.getTimestamp();
	}
	
	
	@Override
	public final boolean isFirstSync(NabContact item) {
		return session.isFirstSync();
	}
	
	
	@Override
	public final boolean isComplete(NabContact item) {
		return session.isComplete();
	}
	
	
	@Override
	public final String getNextAnchor(NabContact item) {
		return session.getNextAnchor();
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see my.cybelix.nab.NabSyncService#getItems(LocationPair)
	 */
	@Override
	public final List getItems(LocationPair location) {
		return session.getItems();
	}
	
	
	@Override
	public final String getAnchor(LocationPair location) {
		// Each location gets its own key, made of "anchor " plus the location's string form; an
		// anchor that was never set reads as null.
		return context.getSharedPreferences("my.cybelix.NabManager", 0).getString("anchor " + location, null);
	}
	
	
	@Override
	public final void setAnchor(LocationPair location, String anchor) {
		context.getSharedPreferences("my.cybelix.NabManager", 0).edit().putString("anchor " + location, anchor).commit();
	}
	
	
	/**
	 * Settles the changes left after a sync: deleted contacts are dropped, changed ones are no
	 * longer dirty; new ones the server has not taken stay to be sent again.
	 */
	@Override
	public final void saveItems(List items) {
		// Deleting through the sync-adapter URI removes the raw contact for good rather than only
		// setting its deleted flag.
		for (java.util.Iterator i = items.iterator(); i.hasNext(); ) {
			DataItem item = (DataItem)i.next();
			if (item.getOperation() == my.cybelix.nab.sync.Operation.DELETE) {
				context.getContentResolver().delete(asSyncAdapter(item.getLocalId()), null, null);
			} else if (item.getServerId() != null) {
				remove(item);
			}
		}
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * @see my.cybelix.nab.NabSyncService#addListener(NabListener)
	 */
	@Override
	public final void addListener(NabListener listener) {
		listeners.add(listener);
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see my.cybelix.nab.NabSyncService#removeListener(NabListener)
	 */
	@Override
	public final void removeListener(NabListener listener) {
		listeners.remove(listener);
	}


	@Override
	public final void saveItem(DataItem item) {
		// nothing to do
	}


	@Override
	public final long insert(NabContact item) {
		try {
			// The new raw contact is marked sent at once, with its dirty flag cleared, so it is
			// not taken for a local change. Any failure is logged and returns -1.
			long id = ContactsCopier.insert(context, item);
			item.setLocalId(id);
			remove(item);
			return id;
		} catch (Exception e) {
			Log.w("NabManager error inserting contact: " + e, e);
			return -1;
		}
	}


	@Override
	public final boolean update(NabContact item) {
		// A contact that is gone or flagged deleted is not recreated, and update reports false.
		if (!exists(item)) {
			return false;
		}
		try {
			ContactsCopier.replace(context, item.getLocalId(), item);
			return true;
		} catch (Exception e) {
			Log.w("NabManager error updating contact: " + e, e);
			return false;
		}
	}


	@Override
	public final boolean exists(NabContact item) {
		// Matches the raw contact by id and leaves out rows flagged deleted; a null cursor counts
		// as absent, and the cursor is closed on every path.
		Cursor cursor = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
				RawContacts._ID + "=? AND " + RawContacts.DELETED + "=0", new String[] { String.valueOf(item.getLocalId()) }, null);
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}


	/**
	 * Marks the contact as sent: it keeps the server id and is no longer dirty.
	 */
	@Override
	public final void remove(DataItem item) {
		ContentValues values = new ContentValues();
		// Written as a sync adapter, so this update does not set the dirty flag again.
		values.put(RawContacts.SOURCE_ID, String.valueOf(item.getServerId()));
		values.put(RawContacts.DIRTY, 0);
		context.getContentResolver().update(asSyncAdapter(item.getLocalId()), values, null, null);
	}


	/**
	 * Drops a contact the server deleted.
	 */
	@Override
	public final boolean delete(NabContact item) {
		// exists is checked first, so an id that is already gone returns false without a delete
		// call.
		return exists(item) && context.getContentResolver().delete(asSyncAdapter(item.getLocalId()), null, null) > 0;
	}


	/**
	 * Appends the raw contact id to the raw contacts URI and adds caller_is_syncadapter=true,
	 * which tells the provider the change comes from sync.
	 */
	private static android.net.Uri asSyncAdapter(long rawContactId) {
		return ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId).buildUpon()
				.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
	}


	@Override
	public final void refresh() {
		forceSync();
	}


	@Override
	public final void forceSync() {
		Log.d("NabManager forcing Nab sync...");
		Account account = AppAuthenticator.getAccount(context);
		// The sync is skipped when the global auto-sync switch is off, or when auto-sync for
		// contacts is off on the app's account.
		boolean masterSyncEnabled =  ContentResolver.getMasterSyncAutomatically();

		boolean accountSyncEnabled =  masterSyncEnabled
				&& ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY);

		if (!masterSyncEnabled || !accountSyncEnabled) {
			Log.d("NabManager Nab sync skipped, disabled in settings");
			return;
		}

		AccountManager am = AccountManager.get(context);
		String accountType = (String) context.getText(R.string.account_type);
		Account[] ourAccounts = am.getAccountsByType(accountType);

		// With no account of the app's type nothing is requested; otherwise the first such account
		// is used.
		if (ourAccounts == null || ourAccounts.length <= 0) {
			return;
		}

		Bundle bundle = new Bundle();
		// Marks the request as manual, which the sync framework treats as started by the user.
		bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL,true);
		ContentResolver.requestSync(ourAccounts[0],ContactsContract.AUTHORITY,bundle);

		Log.d("NabManager forced sync performed");
	}


	@Override
	public final boolean isSyncInProgress(
			Context context) {
		SharedPreferences settings = context
				.getSharedPreferences("my.cybelix.NabManager", 0);
		
		// Reads false until a start broadcast has been received.
		return settings.getBoolean("sync_in_progress", false);
	} 


	/**
	 * Keeps the sync-in-progress flag in step with NAB sync start/finish broadcasts.
	 */
	public static class NabSyncBroadcastReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();

	        // A normal finish and a finish with error both clear the flag, a start sets it, and
	        // other actions change nothing.
	        if ("my.cybelix.ACTION_NAB_SYNC_FINISHED".equals(action) ||
	            "my.cybelix.ACTION_NAB_SYNC_FINISHED_WITH_ERROR".equals(action)) {
	            setSyncInProgress(context, false);
	        }

	        if ("my.cybelix.ACTION_NAB_SYNC_STARTED".equals(action)) {
	            setSyncInProgress(context, true);
	        }
	    }

	}
}
