/*
 * Tests the contacts tab, and its use as a picker, over three contacts that @Before adds to the
 * Phonebook store. rows() renders each adapter position and joins its visible texts with " | ", so
 * a letter header appears as a line of its own. The tests tap rows, open context menus, check the
 * AlertDialog choices with choose() and read started intents through Phonebook.started. The picker
 * test starts the contacts activity that MessagesActivity asked for as a result, and then hands
 * its result back by hand.
 */
package my.cybelix.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import my.cybelix.AndroidHost;
import my.cybelix.NewProcess;
import my.cybelix.R;
import my.cybelix.Start;
import my.cybelix.dialer.CallingActivity;
import my.cybelix.messages.MessagesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(NewProcess.class)
public class ContactsActivityTest {
	@Before
	public void phonebook() {
		Phonebook.install();
		// Only Bob gets a photo, from Phonebook.picture(); the row check below expects it to be 8
		// pixels wide.
		Phonebook.add("Bob Smith", Phone.TYPE_MOBILE, "+48 600 100 200", Phone.TYPE_WORK, "221", "photo", Phonebook.picture());
		Phonebook.add("alice Jones", Phone.TYPE_HOME, "123456");
		// Carol has no phone number, only a SIP address and a jabber address.
		Phonebook.add("Carol", Phonebook.PERSONAL, "sip:carol@example.org", "jabber", "carol@jabber.org");
	}

	/** The texts of the list's rows, one row a line. */
	static String rows(ListView list) {
		// Gives the list 50 ms through AndroidHost.run to settle before the adapter is read.
		AndroidHost.run(50);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), out);
			out.append('\n');
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		// A visible TextView with text is added, and its children are not visited. Invisible views
		// and everything under them are skipped.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
			// " | " goes between two texts of the same row only; nothing is added at the start or
			// after a newline.
			out.append(out.length() == 0 || out.charAt(out.length() - 1) == '\n' ? "" : " | ").append(((TextView) view).getText());
		} else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static int photoWidth(ListView list, int row) {
		// Renders the row and reads the width of its type icon's bitmap; the icon must hold a
		// BitmapDrawable or the cast fails.
		android.widget.ImageView photo = list.getAdapter().getView(row, null, list).findViewById(R.id.contacts_row_icon_type);
		return ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap().getWidth();
	}

	private static void search(ContactsActivity contacts, String text) {
		((EditText) contacts.findViewById(R.id.contacts_search)).setText(text);
	}

	private static AlertDialog choose(String... expected) {
		// Checks that the latest dialog lists exactly the expected items, in order, and returns it
		// for click().
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dialog.getListView();
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], items.getAdapter().getItem(i).toString());
		}
		assertEquals(expected.length, items.getAdapter().getCount());
		return dialog;
	}

	private static void click(AlertDialog dialog, int item) {
		// Passes a null view, with the position and id both set to the item index.
		dialog.getListView().performItemClick(null, item, item);
		AndroidHost.run(50);
	}

	@Test
	public void theContactsTabListsContactsUnderLettersWithTheirFirstNumber() {
		ContactsActivity contacts = Phonebook.contactsTab();
		ListView list = contacts.contactsList.getListView();
		// Positions: 0 A, 1 alice, 2 B, 3 Bob, 4 C, 5 Carol. Numbers lose their spaces and follow
		// a one-letter type (H, M, S); Carol's SIP address shows only as "carol".
		assertEquals("A\nalice Jones | H 123456\nB\nBob Smith | M +48600100200\nC\nCarol | S carol\n", rows(list));
		// The photo is applied later, so the test waits up to five seconds for Bob's row to show
		// the 8-pixel bitmap.
		AndroidHost.runUntil(() -> photoWidth(list, 3) == 8, 5000);
		assertEquals(8, photoWidth(list, 3)); // Bob's photo; alice has the placeholder
		assertTrue(photoWidth(list, 1) != 8);
		// what fast scroll shows while dragging
		assertEquals("[A, B, C]", java.util.Arrays.toString(((android.widget.SectionIndexer) list.getAdapter()).getSections()));
		// Carol has a SIP login: her row shows its presence
		assertEquals(View.VISIBLE, list.getAdapter().getView(5, null, list).findViewById(R.id.contacts_row_status_icon).getVisibility());
		// Row 3 is Bob, who has no SIP login, so his status icon is gone.
		assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.contacts_row_status_icon).getVisibility());
	}

	@Test
	public void typingNarrowsByNameWordOrNumberAndOffersAddWhenNothingMatches() {
		ContactsActivity contacts = Phonebook.contactsTab();
		ListView list = contacts.contactsList.getListView();
		// "Jo" matches the start of the second word, Jones. The highlight begins at 6 because
		// "alice " is six characters long.
		search(contacts, "Jo");
		assertEquals("alice Jones | H 123456\n", rows(list));
		Spanned name = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.contacts_row_name)).getText();
		assertEquals(6, name.getSpanStart(name.getSpans(0, name.length(), BackgroundColorSpan.class)[0]));
		// "4860" matches Bob's number only with its spaces removed, "+48600100200"; the typed form
		// "+48 600 100 200" does not contain it.
		search(contacts, "4860");
		assertEquals("Bob Smith | M +48600100200\n", rows(list));
		// With no match the list is empty and the add button shows; it starts the system insert
		// for the contacts URI.
		search(contacts, "zz");
		assertEquals("", rows(list));
		View add = contacts.findViewById(R.id.btn_contacts_add);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		Intent insert = Phonebook.started(contacts);
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
	}

	@Test
	public void tappingAContactCallsItOrOpensMessages() {
		ContactsActivity contacts = Phonebook.contactsTab();
		ListView list = contacts.contactsList.getListView();
		// Row 1 is alice, who has one number, so Call starts the call at once with no number
		// choice.
		list.performItemClick(list.getChildAt(1), 1, 1);
		click(choose("Call", "Send message"), 0);
		assertEquals(CallingActivity.class.getName(), Phonebook.started(contacts).getComponent().getClassName());

		list.performItemClick(list.getChildAt(3), 3, 3);
		// Bob has two numbers, so Send message first asks which one; item 1 is Work 221.
		click(choose("Call", "Send message"), 1);
		click(choose("Mobile +48600100200", "Work 221"), 1);
		Intent messages = Phonebook.started(contacts);
		assertEquals(MessagesActivity.class.getName(), messages.getComponent().getClassName());
		assertEquals("tel:221", messages.getStringExtra("EXTRA_ADDRESS"));
	}

	@Test
	public void longPressOffersActionsAndDeletesAfterConfirming() {
		ContactsActivity contacts = Phonebook.contactsTab();
		ListView list = contacts.contactsList.getListView();
		list.showContextMenuForChild(list.getChildAt(1));
		// Item 2 of the long-press menu opens the app's own details screen, not the system one.
		click(choose("Call", "Send message", "View contact", "Delete contact"), 2);
		Intent view = Phonebook.started(contacts);
		assertEquals(ContactInfoActivity.class.getName(), view.getComponent().getClassName());

		list.showContextMenuForChild(list.getChildAt(1));
		// Item 3 deletes only after the confirm dialog's positive button.
		click(choose("Call", "Send message", "View contact", "Delete contact"), 3);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Removing alice also drops the A header, so six rows become four.
		AndroidHost.runUntil(() -> list.getAdapter().getCount() == 4, 5000);
		assertEquals("B\nBob Smith | M +48600100200\nC\nCarol | S carol\n", rows(list));
		// The content provider, not only the list, is left with two contacts.
		assertEquals(2, RuntimeEnvironment.getApplication().getContentResolver()
				.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null).getCount());
	}

	@Test
	public void pickingFromTheRecipientsPanelReturnsTheChosenNumber() {
		Phonebook.contactsTab();
		Intent compose = new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class).putExtra("MESSAGES_TYPE", 0);
		Activity messages = Start.start(compose);
		// Each pick appends the chosen number and ", " to the recipient field, in pick order.
		pick(messages, 3, 1); // Bob has two numbers: the second one
		pick(messages, 1, -1); // alice has one: returned at once
		assertEquals("221, 123456, ", ((EditText) messages.findViewById(R.id.edt_recipient_number)).getText().toString());
	}

	/** Taps the pick button, then the contact at the row and (when a choice shows) the number. */
	private static void pick(Activity messages, int row, int number) {
		// The pick button starts the contacts activity for a result; that intent is built as the
		// picker, here in pick mode.
		messages.findViewById(R.id.btn_pick_contact).performClick();
		Intent pick = shadowOf(messages).getNextStartedActivityForResult().intent;
		ContactsActivity picker = (ContactsActivity) Start.start(pick);
		ListView list = picker.contactsList.getListView();
		// Waits up to five seconds for the picker's list to fill before a row is tapped.
		AndroidHost.runUntil(() -> list.getAdapter().getCount() > 0, 5000);
		// Clearing the last dialog first means the null check below sees only a dialog that this
		// tap opened.
		ShadowDialog.reset();
		list.performItemClick(list.getChildAt(row), row, row);
		if (number >= 0) {
			click((AlertDialog) ShadowDialog.getLatestDialog(), number);
		} else {
			assertNull(ShadowDialog.getLatestDialog());
		}
		assertTrue(picker.isFinishing());
		// Hands the picker's result code and intent back to the messages screen, as Android would
		// once the picker finishes.
		shadowOf(messages).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}
}
