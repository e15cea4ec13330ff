/*
 * Adds an XMPP contact from the contacts tab's menu, fills in the editor's address and name, saves
 * with the left button and checks the contact the editor returns.
 */
package my.cybelix.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;

import my.cybelix.NewProcess;
import my.cybelix.R;
import my.cybelix.Start;
import my.cybelix.service.xmpp.XmppContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

@RunWith(NewProcess.class)
public class XmppContactActivityTest {
	@Test
	public void theXmppContactScreenReturnsTheEnteredContact() {
		Phonebook.install();
		Phonebook.add("Carol", Phone.TYPE_HOME, "123");
		ContactsActivity contacts = Phonebook.contactsTab();
		shadowOf(contacts).clickMenuItem(1); // add an XMPP contact
		// The menu starts the editor for a result, so the test takes the intent from that record
		// and starts the editor itself.
		ShadowActivity.IntentForResult add = shadowOf(contacts).getNextStartedActivityForResult();
		XmppContactActivity editor = (XmppContactActivity) Start.start(add.intent);
		((EditText) editor.findViewById(R.id.jid_edt)).setText("dora@jabber.org");
		((EditText) editor.findViewById(R.id.name_edt)).setText("Dora");
		// A tap rather than a click, because the button bar acts on touch up.
		Phonebook.tap(editor.findViewById(R.id.btn_left));
		XmppContact entered = shadowOf(editor).getResultIntent().getParcelableExtra("contact");
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertEquals("Dora dora@jabber.org", entered.getName() + " " + entered.getUri().getAddress());
		// Feeds the editor's result back to the contacts tab; no assertion follows this step.
		shadowOf(contacts).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

	}
}
