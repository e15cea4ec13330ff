/*
 * Runs the app's address book sync end to end against a SyncML server that each test starts fresh.
 * Each test signs in through signIn, which creates the Android account, opens Main and registers
 * the same uid on the server. It then seeds contacts on the device with localContact and on the
 * server with server.put. Syncs run through SyncHost and are waited for by counting the app's
 * ACTION_NAB_SYNC_ broadcasts. Both sides are then compared as flat strings: local() for the
 * device's raw contacts and held() for the server's vCards. signIn must come first, since account
 * and uid are null and the server has no user before it.
 */
package my.cybelix.nab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;

import com.jalvatra.sip.SipMessage;

import example.nab.NabServer;

import java.util.ArrayList;
import java.util.List;

import my.cybelix.AndroidHost;
import my.cybelix.ContactsHost;
import my.cybelix.Main;
import my.cybelix.NewProcess;
import my.cybelix.R;
import my.cybelix.SignedIn;
import my.cybelix.SyncHost;
import my.cybelix.VippieApplication;
import my.cybelix.contacts.ContactsActivity;
import my.cybelix.nab.contacts.ContactsCopier;
import my.cybelix.nab.location.LocationPair;
import my.cybelix.sip.VndOmaPushHandler;
import my.cybelix.util.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The address book sync from the app's start against the SyncML stand-in server (stubs/example/nab),
 * reached as proxy11.example through the hosts file.
 */
@RunWith(NewProcess.class)
public class NabSyncTest {
	/**
	 * JUnit builds a new instance for each test, so every test gets a fresh server; setUp starts
	 * it and tearDown stops it.
	 */
	private final NabServer server = new NabServer();
	private Application app;
	private Account account;
	/**
	 * Key of the user's store on the server, "alice@" plus the signed-in domain; server.put,
	 * contacts, deviceId and syncType all take it, so it must be set (by signIn, or by hand as the
	 * slash test does) before they are used.
	 */
	private String uid;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ContactsHost.install();
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String vcard(String name, String phone) {
		// A vCard 3.0 with CRLF line ends and one cell number; the phone text goes in as is, so a
		// caller can append more lines after it, as the first test does with an X-SIP property.
		return "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + name + "\r\nTEL;TYPE=CELL:" + phone + "\r\nEND:VCARD\r\n";
	}

	/** A contact the user keeps in the app's account. */
	private long localContact(String name, String phone) throws Exception {
		NabContact contact = new NabContact();
		contact.setData(vcard(name, phone));
		// The tests use the returned id as a raw contact id: the second test deletes the raw
		// contact by it, and the first expects the next raw contact, Bob, at carol + 1.
		return ContactsCopier.insert(app, contact);
	}

	/** Signs in with the app's account present and the server holding the user; returns Main. */
	private Main signIn(String serverPassword) {
		account = SyncHost.addAccount("alice");
		Main main = SignedIn.main();
		uid = "alice@" + VippieApplication.getSettings().getDomain();
		// Tests that expect a good session pass "secret"; the wrong-password test passes another
		// value so that the server refuses the app's credentials.
		server.addAccount(uid, serverPassword);
		return main;
	}

	/** The raw contacts not deleted, each as "name phone serverId dirty". */
	private List<String> local() {
		List<String> rows = new ArrayList<String>();
		ContentResolver resolver = app.getContentResolver();
		// Only rows not marked deleted, in id order, so a row deleted on the device but not yet
		// removed by a sync does not show, and rows come in insertion order.
		Cursor raw = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID, RawContacts.SOURCE_ID,
				RawContacts.DIRTY }, RawContacts.DELETED + "=0", null, RawContacts._ID);
		while (raw.moveToNext()) {
			// Sorted by mimetype, so each contact's values always come in the same order; a data
			// row without DATA1 prints as null, as in Carol's row in the first test.
			Cursor data = resolver.query(Data.CONTENT_URI, new String[] { Data.DATA1 }, Data.RAW_CONTACT_ID + "=?",
					new String[] { raw.getString(0) }, Data.MIMETYPE);
			StringBuilder row = new StringBuilder();
			while (data.moveToNext()) {
				row.append(data.getString(0)).append(' ');
			}
			data.close();
			// Each row ends with the server id and the dirty flag, for example "Carol +48111 null
			// 1" before any good session and "Carol +48111 2 0" once the server has given her id
			// 2.
			rows.add(row.append(raw.getString(1)).append(' ').append(raw.getInt(2)).toString());
		}
		raw.close();
		return rows;
	}

	private String held() {
		// With Bob's card from vcard, the header, END line and TEL prefix go, leaving
		// "FN:Bob\r\n+48222", whose CRLF then becomes a space: "FN:Bob +48222". Empty N lines are
		// dropped as well, and the map prints as {server id=fields, ...}.
		return server.contacts(uid).toString().replaceAll("BEGIN:VCARD\r\nVERSION:3.0\r\n|\r\nEND:VCARD\r\n|TEL;TYPE=CELL:", "")
				.replaceAll("N:;*\r\n", "").replace("\r\n", " ");
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
			// Robolectric keeps every broadcast sent since the app started, so within one test the
			// list grows across sessions: two per session, hence four after the second sync.
			if (intent.getAction() != null && intent.getAction().startsWith("my.cybelix.ACTION_NAB_SYNC_")) {
				actions.add(intent.getAction().substring("my.cybelix.ACTION_NAB_SYNC_".length()));
			}
		}
		return actions;
	}

	/** Runs the syncs requested so far and waits for the session's last broadcast. */
	private void syncRequested(int broadcasts) throws Exception {
		SyncHost.runRequested(account);
		// Waits for at least the given count, not exactly that count; on a timeout the message
		// lists the broadcasts that did arrive.
		assertTrue(broadcasts().toString(), AndroidHost.runUntil(() -> broadcasts().size() >= broadcasts, 10000));
	}

	@Test
	public void mainsStartSyncsTheAccountsContactsBothWays() throws Exception {
		signIn("secret");
		long carol = localContact("Carol", "+48111\r\nX-SIP:carol@voip.example");
		long bob = server.put(uid, vcard("Bob", "+48222"));

		// Signing in alone has already asked for one sync; syncRequested runs that request.
		assertEquals(1, SyncHost.requested(account));
		syncRequested(2);

		assertEquals("[STARTED, FINISHED]", broadcasts().toString());
		assertEquals("{1=FN:Bob +48222, 2=FN:Carol +48111 X-SIP:carol@voip.example}", held());
		assertEquals("[null Carol +48111 2 0, Bob +48222 1 0]", local().toString());
		// Bob is written to the device by the sync after Carol was inserted, so he gets the next
		// raw contact id; the server keeps that id for its item bob under this device's IMEI
		// source.
		long bobHere = carol + 1;
		assertEquals(String.valueOf(bobHere), server.deviceId(uid, "IMEI:" + DeviceInfo.getDeviceId(app), bob));
		assertNotNull(VippieApplication.getNabManager().getAnchor(new LocationPair("contacts", "YTL_Contacts")));
		// The first session, with no anchor stored yet, is expected as 201 (SyncML slow sync); the
		// second test expects its later session as 200 (two-way).
		assertEquals(201, server.syncType(uid, "IMEI:" + DeviceInfo.getDeviceId(app)));
	}

	@Test
	public void theNextSyncIsTwoWayWithReplacesAndDeletesBothWays() throws Exception {
		signIn("secret");
		long carol = localContact("Carol", "+48111");
		long dan = localContact("Dan", "+48333");
		long bob = server.put(uid, vcard("Bob", "+48222"));
		long eve = server.put(uid, vcard("Eve", "+48444"));
		// The first session pairs both sides. The changes below then go both ways: an edit and a
		// delete on the device, and a replace and a delete on the server.
		syncRequested(2);

		ContentValues phone = new ContentValues();
		phone.put(Phone.NUMBER, "+48119");
		ContentResolver resolver = app.getContentResolver();
		resolver.update(Data.CONTENT_URI, phone, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
				new String[] { String.valueOf(carol), Phone.CONTENT_ITEM_TYPE });
		// Deleted without the sync adapter flag, so the provider only marks the raw contact
		// deleted and dirty; the final query expects the sync to have removed it.
		resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, dan), null, null);
		server.replace(uid, bob, vcard("Bob", "+48229"));
		server.delete(uid, eve);
		SyncHost.sync(account);
		// Counted with == 4, since the first session's two broadcasts are still in the list.
		assertTrue(AndroidHost.runUntil(() -> broadcasts().size() == 4, 10000));

		assertEquals("[STARTED, FINISHED, STARTED, FINISHED]", broadcasts().toString());
		assertEquals(200, server.syncType(uid, "IMEI:" + DeviceInfo.getDeviceId(app)));
		assertEquals("{1=FN:Bob +48229, 3=FN:Carol +48119}", held());
		assertEquals("[Carol +48119 3 0, Bob +48229 1 0]", local().toString());
		Cursor gone = resolver.query(RawContacts.CONTENT_URI, null, RawContacts._ID + "=?", new String[] { String.valueOf(dan) }, null);
		assertEquals(0, gone.getCount());
		gone.close();
	}

	@Test
	public void aWrongPasswordEndsTheSessionWithTheErrorBroadcast() throws Exception {
		signIn("not-secret");
		localContact("Carol", "+48111");
		server.put(uid, vcard("Bob", "+48222"));

		syncRequested(2);

		assertEquals("[STARTED, FINISHED_WITH_ERROR]", broadcasts().toString());
		assertEquals("{1=FN:Bob +48222}", held());
		// No good session ran: Carol still has no server id and stays dirty, and the server keeps
		// only Bob.
		assertEquals("[Carol +48111 null 1]", local().toString());
		assertNull(VippieApplication.getNabManager().getAnchor(new LocationPair("contacts", "YTL_Contacts")));
	}

	@Test
	public void aPasswordWhoseCredentialsEncodeWithASlashSyncs() throws Exception {
		// Signs in by hand instead of through signIn, so that the app itself uses the password
		// with the question mark.
		account = SyncHost.addAccount("alice");
		SignedIn.main("alice", "pass?word");
		uid = "alice@" + VippieApplication.getSettings().getDomain();
		server.addAccount(uid, "pass?word"); // "alice@voip.example:pass?word" is YWxp...c3M/d29yZA==
		localContact("Carol", "+48111");

		syncRequested(2);

		assertEquals("[STARTED, FINISHED]", broadcasts().toString());
		assertEquals("{1=FN:Carol +48111}", held());
	}

	@Test
	public void noSyncIsAskedForThisDevicesOwnPushNorWhileSyncIsOff() throws Exception {
		signIn("secret");
		// One sync comes from signing in; none of the triggers below may add another.
		assertEquals(1, SyncHost.requested(account));
		String push = "<nab-service action=\"notification-indicate\"><ni-data init-client=\"%s\"/></nab-service>";
		VndOmaPushHandler handler = new VndOmaPushHandler();

		handler.handleMessage(null, new SipMessage("application/vnd.oma.push", null, "1",
				String.format(push, "IMEI:" + DeviceInfo.getDeviceId(app))));
		// With master sync off, neither another device's push nor forceSync may ask for one.
		ContentResolver.setMasterSyncAutomatically(false);
		handler.handleMessage(null, new SipMessage("application/vnd.oma.push", null, "2", String.format(push, "IMEI:other")));
		VippieApplication.getNabManager().forceSync();
		assertEquals(1, SyncHost.requested(account));
	}

	@Test
	public void theContactsTabShowsTheSyncInProgress() throws Exception {
		Main main = signIn("secret");
		main.getTabHost().setCurrentTab(0);
		ContactsActivity contacts = (ContactsActivity) main.getLocalActivityManager().getActivity("TAB_CONTACTS");
		View indicator = contacts.findViewById(R.id.nab_sync_state_indicator);
		assertEquals(View.GONE, indicator.getVisibility());

		// Leaving this block lets the server answer, so the session can finish; the wait after the
		// block then sees isSyncInProgress turn false within 10 s.
		synchronized (server) {
			// the server holds its answer: the session has started and waits
			SyncHost.runRequested(account);
			assertTrue(AndroidHost.runUntil(() -> VippieApplication.getNabManager().isSyncInProgress(app), 5000));
			// The tab is left and entered again before each check of the indicator.
			main.getTabHost().setCurrentTab(2);
			main.getTabHost().setCurrentTab(0);
			assertEquals(View.VISIBLE, indicator.getVisibility());
		}
		assertTrue(AndroidHost.runUntil(() -> !VippieApplication.getNabManager().isSyncInProgress(app), 10000));
		assertEquals("[STARTED, FINISHED]", broadcasts().toString());
		main.getTabHost().setCurrentTab(2);
		main.getTabHost().setCurrentTab(0);
		assertEquals(View.GONE, indicator.getVisibility());
	}
}
