/*
 * Tests the contact details screen over contacts added to the Phonebook test store. The first test
 * opens the screen from a contacts-tab row and checks the listed numbers, the SMS and call
 * buttons, and the two header buttons. Those buttons start the system's contact editor and its
 * details screen for the contact's id. The second test opens the screen with only a number: it
 * must start the system insert screen at once, then show the new contact once that screen returns
 * OK.
 */
package my.cybelix.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import my.cybelix.NewProcess;
import my.cybelix.R;
import my.cybelix.Start;
import my.cybelix.dialer.CallingActivity;
import my.cybelix.messages.MessagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(NewProcess.class)
public class ContactInfoActivityTest {
	@Test
	public void contactInfoListsNumbersToCallOrTextAndOpensTheEditorAndDetails() {
		Phonebook.install();
		long raw = Phonebook.add("Bob Smith", Phone.TYPE_MOBILE, "+48 600 100 200", Phone.TYPE_WORK, "221",
				Phonebook.PERSONAL, "bob@voip.example", "jabber", "bob@jabber.example");
		ContactsActivity contacts = Phonebook.contactsTab();
		ListView list = contacts.contactsList.getListView();
		// Row 1 is Bob, below the letter header at row 0; the row's action icon starts the details
		// screen.
		list.getAdapter().getView(1, null, list).findViewById(R.id.contacts_row_icon_action).performClick();
		ContactInfoActivity info = (ContactInfoActivity) Start.start(Phonebook.started(contacts));
		assertEquals("Bob Smith", ((TextView) info.findViewById(R.id.contact_info_name)).getText().toString());

		ListView numbers = info.findViewById(R.id.contact_info_numbers);
		View mobile = numbers.getAdapter().getView(0, null, numbers);
		View work = numbers.getAdapter().getView(1, null, numbers);
		// Phone numbers appear in insertion order, with spaces removed and their type label beside
		// them.
		assertEquals("Mobile +48600100200", text(mobile, R.id.contacts_info_numbers_type) + " " + text(mobile, R.id.contacts_info_numbers_number));
		assertEquals("Work 221", text(work, R.id.contacts_info_numbers_type) + " " + text(work, R.id.contacts_info_numbers_number));
		View sip = numbers.getAdapter().getView(2, null, numbers);
		View jabber = numbers.getAdapter().getView(3, null, numbers);
		// Four entries: the two phone numbers, then the PERSONAL entry as a SIP address and the
		// jabber entry as an XMPP address.
		assertEquals("4 SIP address bob@voip.example XMPP bob@jabber.example", numbers.getAdapter().getCount() + " "
				+ text(sip, R.id.contacts_info_numbers_type) + " " + text(sip, R.id.contacts_info_numbers_number) + " "
				+ text(jabber, R.id.contacts_info_numbers_type) + " " + text(jabber, R.id.contacts_info_numbers_number));
		work.findViewById(R.id.contacts_info_sms_button).performClick();
		Intent sms = Phonebook.started(info);
		// SMS from a number row opens messages addressed to that number as a tel: URI.
		assertEquals(MessagesActivity.class.getName() + " tel:221", sms.getComponent().getClassName() + " " + sms.getStringExtra("EXTRA_ADDRESS"));
		mobile.findViewById(R.id.contacts_info_call_button).performClick();
		assertEquals(CallingActivity.class.getName(), Phonebook.started(info).getComponent().getClassName());

		// the system's contact editor and details screen, for the contact's id
		Phonebook.tap(info.findViewById(R.id.btn_right));
		Intent edit = Phonebook.started(info);
		// The editor intent carries the contacts URI with the id returned by Phonebook.add.
		assertEquals(Intent.ACTION_EDIT + " content://com.android.contacts/contacts/" + raw, edit.getAction() + " " + edit.getData());
		Phonebook.tap(info.findViewById(R.id.btn_left));
		// The details screen is started for a result, so it is read from the for-result queue
		// rather than through Phonebook.started.
		Intent details = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW + " content://com.android.contacts/contacts/" + raw, details.getAction() + " " + details.getData());
	}

	@Test
	public void addingANumberShowsTheNewContactOnceTheInsertScreenSavesIt() {
		Phonebook.install();
		// "Add to contacts" of a calls-log row: no contact id, the row's number
		ContactInfoActivity info = (ContactInfoActivity) Start.start(new Intent(RuntimeEnvironment.getApplication(), ContactInfoActivity.class)
				.setAction(Intent.ACTION_EDIT).putExtra("EXTRA_CONTACT_SIP_URI", "tel:0111"));
		ShadowActivity.IntentForResult insert = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_INSERT + " 1", insert.intent.getAction() + " " + insert.requestCode);
		// the system's insert screen saves the contact and returns
		Phonebook.add("Carol Jones", Phone.TYPE_MOBILE, "0111");
		shadowOf(info).receiveResult(insert.intent, Activity.RESULT_OK, new Intent());
		// Given only tel:0111, the screen stays open after RESULT_OK and shows the contact with
		// that number.
		assertFalse(info.isFinishing());
		assertEquals("Carol Jones", ((TextView) info.findViewById(R.id.contact_info_name)).getText().toString());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
