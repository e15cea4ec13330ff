/*
 * Checks the contacts rules against a fixed address book of four people: how phone and other
 * entries map to the app's type codes and which of them can be called, how typed text filters a
 * row and picks its entry, and how the list adapter adds letter sections for fast scroll. The
 * @Before method fills the host's provider before the contacts manager is asked for its list, and
 * every test reads the contacts that call returned.
 */
package my.cybelix.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactAddress;

import java.util.Arrays;
import java.util.List;

import my.cybelix.NewProcess;
import my.cybelix.VippieApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(NewProcess.class)
public class ContactsRulesTest {
	/**
	 * Every contact the manager returned for a null filter; the list is raw-typed, so the helpers
	 * cast each element to Contact.
	 */
	private List contacts;

	@Before
	public void phonebook() {
		Phonebook.install();
		Phonebook.add("Bob Smith", Phone.TYPE_MOBILE, "+48 600 100 200", Phone.TYPE_WORK, "221", Phone.TYPE_FAX_WORK, "333",
				Phone.TYPE_WORK_MOBILE, "444", Phone.TYPE_OTHER, "555", Phone.TYPE_HOME, "666");
		Phonebook.add("Carol", Phonebook.PERSONAL, "sip:carol@example.org", "jabber", "carol@jabber.org");
		Phonebook.add("alice Jones", Phone.TYPE_HOME, "123");
		Phonebook.add("bea", Phone.TYPE_HOME, "124");
		contacts = VippieApplication.getContactsManager().filterContacts(null);
	}

	/**
	 * Searches linearly by exact, case-sensitive name; a missing name fails the test with an
	 * AssertionError carrying that name.
	 */
	private Contact contact(String name) {
		for (Object contact : contacts) {
			if (name.equals(((Contact) contact).getName())) {
				return (Contact) contact;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Renders each entry as type:user, separated by spaces, in the contact's entry order; trim
	 * drops the trailing space, so a contact with no entries gives an empty string.
	 */
	private static String entries(Contact contact) {
		StringBuilder out = new StringBuilder();
		for (Object entry : contact.getEntries()) {
			out.append(((ContactAddress) entry).getType()).append(':').append(((ContactAddress) entry).getUri().getUser()).append(' ');
		}
		return out.toString().trim();
	}

	@Test
	public void numberTypesMapToTheAppsCodesAndOnlyCallableOnesAreOffered() {
		Contact bob = contact("Bob Smith");
		// Read against the add call above: mobile becomes 3, work 4, work fax 6, work mobile 5,
		// other -1 and home 2, and the number loses its spaces.
		assertEquals("3:+48600100200 4:221 6:333 5:444 -1:555 2:666", entries(bob));
		// Carol's personal SIP row becomes type 1 and her Jabber row type 7, each reduced to its
		// user part.
		assertEquals("1:carol 7:carol", entries(contact("Carol")));
		// home, mobile, work, work mobile and SIP can be called or picked; fax, other and Jabber not
		assertEquals(4, PhoneTypes.countMatchingTypes(bob, Integer.MAX_VALUE));
		// Carol counts only her SIP entry; with 2 as the second argument, none of Bob's four
		// callable entries is counted.
		assertEquals(1, PhoneTypes.countMatchingTypes(contact("Carol"), Integer.MAX_VALUE));
		assertEquals(0, PhoneTypes.countMatchingTypes(bob, 2));
		PhoneTypes labels = new PhoneTypes();
		labels.loadTypeLabels(RuntimeEnvironment.getApplication(), bob, 1);
		// The labels follow entry order and skip the fax and other numbers, which matches the
		// count of four.
		assertEquals("[Mobile +48600100200, Work 221, Work mobile 444, Home 666]", Arrays.toString(labels.getLabels()));
	}

	@Test
	public void searchMatchesWordStartsOfTheNameOrNumberPrefixes() {
		Contact bob = contact("Bob Smith");
		ContactsListAdapter row = new ContactsListAdapter(bob, null);
		// A match must start a word: "sm" begins "Smith", and matches holds its offset 4 in "Bob
		// Smith"; "mi" sits inside that word, so it fails.
		assertTrue(row.applyFilter("sm"));
		assertEquals("[4]", row.matches.toString());
		assertFalse(row.applyFilter("mi"));
		assertFalse(row.applyFilter("Sm")); // the search field lower-cases what is typed
		// A number prefix also selects that entry, which getSelectedEntry then returns.
		assertTrue(row.applyFilter("22"));
		assertEquals("221", bob.getSelectedEntry().getUri().getUser());
		assertTrue(row.applyFilter("4860")); // "+" may be left out
		assertEquals("+48600100200", bob.getSelectedEntry().getUri().getUser());
		// A blank query still lets the row through, but it records no match and keeps the entry
		// selected last.
		assertTrue(row.applyFilter(" "));
		assertEquals("+48600100200", bob.getSelectedEntry().getUri().getUser());
		assertEquals("[]", row.matches.toString());
	}

	@Test
	public void sectionsGroupNamesByTheirFirstLetterForFastScroll() {
		ContactsAdapter adapter = new ContactsAdapter(RuntimeEnvironment.getApplication());
		// Wraps each contact as a list row; the output below comes out ignoring case (alice, bea,
		// Bob, Carol), with a letter header before each group.
		ContactItem[] items = new ContactItem[contacts.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = new ContactsListAdapter((Contact) contacts.get(i), null);
		}
		adapter.setItems(items);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Section headers print through toString, contact rows through their title.
			rows.append(adapter.getItem(i) instanceof SectionItem ? adapter.getItem(i).toString() : ((ContactItem) adapter.getItem(i)).getTitle()).append(", ");
		}
		assertEquals("A, alice Jones, B, bea, Bob Smith, C, Carol, ", rows.toString());
		assertEquals("[A, B, C]", Arrays.toString(adapter.getSections()));
		// Positions with headers counted: A 0, alice 1, B 2, bea 3, Bob 4, C 5, Carol 6. Section 1
		// is B at 2, and section 9, past the last one, gives the last header's position, 5.
		assertEquals(2, adapter.getPositionForSection(1));
		assertEquals(5, adapter.getPositionForSection(9));
		// Each position maps back to the section of its group: 1 lies in A, 4 in B and 6 in C.
		assertEquals(0, adapter.getSectionForPosition(1));
		assertEquals(1, adapter.getSectionForPosition(4));
		assertEquals(2, adapter.getSectionForPosition(6));
	}
}
