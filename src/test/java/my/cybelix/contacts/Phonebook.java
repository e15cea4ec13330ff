package my.cybelix.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListView;

import my.cybelix.AndroidHost;
import my.cybelix.ContactsHost;
import my.cybelix.Main;
import my.cybelix.SignedIn;

import org.robolectric.RuntimeEnvironment;

/**
 * For the contacts tests: the phone's address book (the host's contacts provider, filled as the
 * system contacts app fills it) and Main's contacts tab reached by a signed-in user.
 */
public final class Phonebook {
	public static final String PERSONAL = "vnd.android.cursor.item/my.cybelix.custom.personal";

	private Phonebook() {
	}

	/** Adds a contact; rows are pairs: a phone type (or PERSONAL, "jabber", "photo") and its value. */
	public static long add(String name, Object... rows) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		insert(raw, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name, null, null);
		for (int i = 0; i < rows.length; i += 2) {
			if (PERSONAL.equals(rows[i])) {
				insert(raw, PERSONAL, Data.DATA2, rows[i + 1], null, null);
			} else if ("photo".equals(rows[i])) {
				insert(raw, Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, rows[i + 1], null, null);
			} else if ("jabber".equals(rows[i])) {
				insert(raw, Im.CONTENT_ITEM_TYPE, Im.DATA, rows[i + 1], Im.PROTOCOL, Im.PROTOCOL_JABBER);
			} else {
				insert(raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, rows[i + 1], Phone.TYPE, rows[i]);
			}
		}
		return raw;
	}

	private static void insert(long raw, String mimetype, String key, Object value, String key2, Object value2) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, raw);
		values.put(Data.MIMETYPE, mimetype);
		if (value instanceof byte[]) {
			values.put(key, (byte[]) value);
		} else {
			values.put(key, String.valueOf(value));
		}
		if (key2 != null) {
			values.put(key2, String.valueOf(value2));
		}
		RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, values);
	}

	/** A small picture, as a camera or the gallery gives it. */
	public static byte[] picture() {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The host's provider, installed before the app starts. */
	public static void install() {
		ContactsHost.install();
	}

	/** The app's account, as the user adds it in Android's account settings (its authenticator known to Android). */
	public static void appAccount() {
		android.accounts.AccountManager manager = android.accounts.AccountManager.get(RuntimeEnvironment.getApplication());
		String type = RuntimeEnvironment.getApplication().getString(my.cybelix.R.string.account_type);
		org.robolectric.Shadows.shadowOf(manager).addAuthenticator(type);
		my.cybelix.SyncHost.addAccount("alice");
	}

	/** Signs in, opens Main's contacts tab and waits for its list to fill. */
	public static ContactsActivity contactsTab() {
		Main main = SignedIn.main();
		main.getTabHost().setCurrentTab(0);
		ContactsActivity contacts = (ContactsActivity) main.getLocalActivityManager().getActivity("TAB_CONTACTS");
		ListView list = contacts.contactsList.getListView();
		AndroidHost.runUntil(() -> list.getAdapter().getCount() > 0, 5000);
		AndroidHost.run(50);
		org.robolectric.Shadows.shadowOf(contacts).clearNextStartedActivities();
		return contacts;
	}

	/** The contacts tab showing its app-account (NAB) list, as restored when it was left there; its add button tapped. */
	public static android.content.Intent addInNabTab() {
		ContactsActivity contacts = contactsTab();
		android.os.Bundle state = new android.os.Bundle();
		state.putInt("list", 1);
		contacts.onRestoreInstanceState(state);
		contacts.findViewById(my.cybelix.R.id.contacts_add_contact).performClick();
		return started(contacts);
	}

	/** Chooses an item of the dialog showing. */
	public static void choose(int item) {
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, item, item);
		AndroidHost.run(50);
	}

	/** A finger's tap on a button of the app's button bars (they act on touch up). */
	public static void tap(android.view.View view) {
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		AndroidHost.run(50);
	}

	/** The next activity started from the screen (Robolectric records it with the screen or the application). */
	public static android.content.Intent started(android.app.Activity screen) {
		final android.content.Intent[] next = new android.content.Intent[1];
		AndroidHost.runUntil(() -> (next[0] = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity()) != null
				|| (next[0] = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
		return next[0];
	}
}
