/*
 * Drives the contact editor for the app's account, opened either from the app-account list's add
 * button or from a saved contact's info screen. One test saves a new contact with a phone, a
 * gallery photo and a ringtone, then reads back the raw contact and data rows. Another saves,
 * reopens and renames a contact and checks that only one contact exists. The last saves an
 * unchanged contact and expects the saved toast and RESULT_OK.
 */
package my.cybelix.contacts.edit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import my.cybelix.AndroidHost;
import my.cybelix.NewProcess;
import my.cybelix.R;
import my.cybelix.Start;
import my.cybelix.contacts.NabContactInfoActivity;
import my.cybelix.contacts.Phonebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(NewProcess.class)
public class ContactEditActivityTest {
	@Test
	public void theEditorSavesANewContactOfTheAppsAccount() {
		Phonebook.install();
		Phonebook.appAccount();
		Intent insert = Phonebook.addInNabTab();
		assertEquals(ContactEditActivity.class.getName(), insert.getComponent().getClassName());
		ContactEditActivity editor = (ContactEditActivity) Start.start(insert);
		// Fills in the name, then the first phone field, which is the first child of the phones
		// group.
		nameField(editor).setText("Dora");
		((EditText) ((ViewGroup) editor.findViewById(R.id.edit_phones)).getChildAt(0)).setText("+48 111 222");

		ShadowActivity shadow = Shadows.shadowOf(editor);
		// The photo button shows a choice dialog. Item 1 sends the editor to the gallery for a
		// result, which the test answers with an 8 by 8 bitmap in the "data" extra.
		editor.findViewById(R.id.edit_photo).performClick();
		Phonebook.choose(1); // from the gallery
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		editor.findViewById(R.id.edit_ringtone).performClick();
		// The ringtone button starts a picker for a result; the picked URI comes back in
		// RingtoneManager's extra.
		Intent picker = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/7")));

		Phonebook.tap(editor.findViewById(R.id.btn_left));
		AndroidHost.runUntil(editor::isFinishing, 5000);
		// The single raw contact must belong to account alice and carry the picked ringtone.
		Cursor raw = RuntimeEnvironment.getApplication().getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] { RawContacts.ACCOUNT_NAME, RawContacts.CUSTOM_RINGTONE }, null, null, null);
		raw.moveToFirst();
		assertEquals("alice content://media/internal/audio/media/7", raw.getString(0) + " " + raw.getString(1));
		// The SQL expression shows data1. For the photo row, whose data1 is null, it shows 1 when
		// the data15 blob is non-empty. Rows sort by MIME type: name, phone_v2, then photo.
		Cursor data = RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data.MIMETYPE, "ifnull(data1, length(data15) > 0)" }, null, null, Data.MIMETYPE);
		StringBuilder rows = new StringBuilder();
		while (data.moveToNext()) {
			rows.append(data.getString(0).replace("vnd.android.cursor.item/", "")).append('=').append(data.getString(1)).append(' ');
		}
		assertEquals("name=Dora phone_v2=+48 111 222 photo=1 ", rows.toString());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
	}

	@Test
	public void theEditorChangesAContactOfTheAppsAccount() {
		Phonebook.install();
		Phonebook.appAccount();
		Intent insert = Phonebook.addInNabTab();
		ContactEditActivity untouched = (ContactEditActivity) Start.start(insert);
		Phonebook.tap(untouched.findViewById(R.id.btn_left)); // saves nothing
		AndroidHost.runUntil(untouched::isFinishing, 5000);
		// The same insert intent opens a second, fresh editor.
		ContactEditActivity editor = (ContactEditActivity) Start.start(insert);
		nameField(editor).setText("Dora");
		editor.findViewById(R.id.edit_ringtone).performClick();
		ShadowActivity shadow = Shadows.shadowOf(editor);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/7")));
		// The ringtone button's label after the pick, compared later with the label in the
		// reopened editor.
		String ringtone = ((TextView) editor.findViewById(R.id.edit_ringtone)).getText().toString();
		Phonebook.tap(editor.findViewById(R.id.btn_left));
		AndroidHost.runUntil(editor::isFinishing, 5000);
		ContactEditActivity edit = editorFromInfoScreen();
		assertEquals("Dora " + ringtone, nameField(edit).getText() + " " + ((TextView) edit.findViewById(R.id.edit_ringtone)).getText());
		nameField(edit).setText("Dora Lee");
		Phonebook.tap(edit.findViewById(R.id.btn_left));
		AndroidHost.runUntil(edit::isFinishing, 5000);
		Cursor names = RuntimeEnvironment.getApplication().getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts.DISPLAY_NAME }, null, null, null);
		names.moveToFirst();
		// One contact, named Dora Lee: the edit replaced the name instead of adding a contact, and
		// the untouched first editor created none.
		assertEquals("Dora Lee 1", names.getString(0) + " " + names.getCount());
	}

	/** The saved app-account contact's info screen: Edit opens this editor on its raw contact. */
	private static ContactEditActivity editorFromInfoScreen() {
		// Takes the first row of the Contacts table, which is the only contact these tests create.
		Cursor contact = RuntimeEnvironment.getApplication().getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts._ID }, null, null, null);
		contact.moveToFirst();

		Activity info = Start.start(new Intent(RuntimeEnvironment.getApplication(), NabContactInfoActivity.class)
				.putExtra("EXTRA_CONTACT_ID", contact.getLong(0)));
		// Tapping the info screen's right button as a finger would starts the editor for its raw
		// contact.
		Phonebook.tap(info.findViewById(R.id.btn_right));
		ContactEditActivity edit = (ContactEditActivity) Start.start(Phonebook.started(info));
		// Waits until the photo button exists, since nameField and the asserts reach their views
		// through it.
		AndroidHost.runUntil(() -> edit.findViewById(R.id.edit_photo) != null, 5000);
		return edit;
	}

	@Test
	public void theEditorSavesAnUnchangedContactAsSaved() {
		Phonebook.install();
		Phonebook.appAccount();
		ContactEditActivity editor = (ContactEditActivity) Start.start(Phonebook.addInNabTab());
		nameField(editor).setText("Dora");
		Phonebook.tap(editor.findViewById(R.id.btn_left));
		AndroidHost.runUntil(editor::isFinishing, 5000);
		ContactEditActivity edit = editorFromInfoScreen();
		Phonebook.tap(edit.findViewById(R.id.btn_left)); // nothing changed
		AndroidHost.runUntil(edit::isFinishing, 5000);
		// An unchanged save still reports the contact as saved and finishes with RESULT_OK.
		assertEquals(edit.getString(R.string.contact_saved_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
	}

	/** The name field sits beside the photo (its id is the editor's own). */
	private static EditText nameField(Activity editor) {
		// Depends on layout order: the photo's parent holds the name field as its child 1. A
		// different order would break the cast or return another view.
		return (EditText) ((ViewGroup) editor.findViewById(R.id.edit_photo).getParent()).getChildAt(1);
	}
}
