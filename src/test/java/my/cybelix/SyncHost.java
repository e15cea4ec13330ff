package my.cybelix;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;

import my.cybelix.contacts.sync.SyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's part of account sync that Robolectric leaves out: the app's account in Android's
 * account manager with sync turned on in Android's settings (the app adds the account at a
 * successful registration; tests that sync without one add it here), and Android's sync manager
 * running the sync adapter (SyncService's binder, called as the system) for a requested sync.
 */
public final class SyncHost {
	private static int handled;

	private SyncHost() {
	}

	/** Adds the app's account and turns sync on for it (both Android settings). */
	public static Account addAccount(String name) {
		Application app = RuntimeEnvironment.getApplication();
		Account account = new Account(name, app.getString(R.string.account_type));
		Shadows.shadowOf(AccountManager.get(app)).addAccount(account);
		ContentResolver.setMasterSyncAutomatically(true);
		ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
		handled = 0;
		return account;
	}

	/** How many syncs were requested for the account's contacts. */
	public static int requested(Account account) {
		return ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY, true).syncRequests;
	}

	/** Runs each sync requested since the last call; tells how many it ran. */
	public static int runRequested(Account account) throws Exception {
		int count = 0;
		for (; handled < requested(account); handled++, count++) {
			sync(account);
		}
		return count;
	}

	/** Binds the sync adapter service and starts a sync, as Android's sync manager does. */
	public static void sync(Account account) throws Exception {
		SyncService service = Robolectric.buildService(SyncService.class).create().get();
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
		final boolean[] finished = new boolean[1];
		// the adapter takes sync requests from the system only
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		adapter.startSync(new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult result) {
				finished[0] = true;
			}
		}, ContactsContract.AUTHORITY, account, new Bundle());
		ShadowBinder.reset();
		if (!AndroidHost.runUntil(() -> finished[0], 10000)) {
			throw new AssertionError("the sync adapter did not finish");
		}
	}
}
