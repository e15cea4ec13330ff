/*
 * Copies a phone contact into the app's own account through the preferences screen. The copy
 * screen lists the address book, the test checks one contact, and then it reads back the rows the
 * provider saved under account alice.
 */
package my.cybelix.contacts.copy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import my.cybelix.AndroidHost;
import my.cybelix.NewProcess;
import my.cybelix.R;
import my.cybelix.Start;
import my.cybelix.contacts.ContactsActivity;
import my.cybelix.contacts.Phonebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(NewProcess.class)
public class CopyContactsActivityTest {
	@Test
	public void checkedContactsAreCopiedIntoTheAppsAccount() {
		Phonebook.install();
		Phonebook.appAccount();
		Phonebook.add("Bob Smith", Phone.TYPE_MOBILE, "+48 600 100 200", Phone.TYPE_WORK_MOBILE, "221", Phonebook.PERSONAL, "bob@voip.example");
		Phonebook.add("alice Jones", Phone.TYPE_HOME, "123456");
		ContactsActivity contacts = Phonebook.contactsTab();
		shadowOf(contacts).clickMenuItem(3); // preferences
		PreferenceActivity settings = (PreferenceActivity) Start.start(Phonebook.started(contacts));
		ListView preferences = settings.getListView();
		// Finds the copy preference by its key rather than its position and clicks its row, which
		// starts the copy screen.
		for (int i = 0; i < preferences.getAdapter().getCount(); i++) {
			Object item = preferences.getAdapter().getItem(i);
			if (item instanceof android.preference.Preference && "settings_key_nab_copy_to_nab".equals(((android.preference.Preference) item).getKey())) {
				preferences.performItemClick(null, i, i);
			}
		}
		Activity copy = Start.start(Phonebook.started(settings));
		ListView list = copy.findViewById(R.id.copy_contacts_list);
		// The list fills asynchronously; two rows mean both contacts have loaded.
		AndroidHost.runUntil(() -> list.getAdapter().getCount() == 2, 5000);
		ListAdapter adapter = list.getAdapter();
		((CheckBox) adapter.getView(1, null, list).findViewById(R.id.checked)).setChecked(true); // Bob

		copy.findViewById(R.id.copy_contacts_btn_ok).performClick();
		// The copy's effect is read only after the screen finishes, so the test waits for that.
		AndroidHost.runUntil(copy::isFinishing, 5000);
		assertEquals(copy.getString(R.string.contact_saved_toast), ShadowToast.getTextOfLatestToast());
		// Selects only rows of raw contacts in account alice, ordered by DATA1. Bob's personal row
		// has a null DATA1 and sorts first, then "+48600100200", "221" and the name. The unchecked
		// alice Jones adds no rows.
		Cursor copied = RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data.MIMETYPE, Data.DATA1, Data.DATA2 }, RawContacts.ACCOUNT_NAME + "=?", new String[] { "alice" }, Data.DATA1);
		StringBuilder rows = new StringBuilder();
		while (copied.moveToNext()) {
			// The regex strips the MIME type up to its last dot or slash:
			// "vnd.android.cursor.item/phone_v2" prints as "phone_v2", and the personal type
			// prints as "personal".
			rows.append(copied.getString(0).replaceAll(".*[./]", "")).append('=').append(copied.getString(1)).append('/').append(copied.getString(2)).append(' ');
		}
		// Android's phone types (mobile 2, work mobile 17) and the SIP login as the app's own row
		assertEquals("personal=null/bob@voip.example phone_v2=+48600100200/2 phone_v2=221/17 name=Bob Smith/null ", rows.toString());
		assertTrue(copy.isFinishing());
	}
}
