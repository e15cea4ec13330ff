/*
 * Contact info screen whose edit action opens the raw contact that the app's account holds for the
 * shown contact. It looks up that raw contact and builds its RawContacts content URI. It then
 * starts ContactEditActivity with ACTION_EDIT on that URI. Any exception along the way, such as a
 * failed lookup, shows a function-unavailable message instead.
 */
package my.cybelix.contacts;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.jalvatra.util.Log;

import my.cybelix.contacts.auth.AccountIdentity;
import my.cybelix.contacts.auth.AppAuthenticator;
import my.cybelix.contacts.edit.ContactEditActivity;

public class NabContactInfoActivity extends ContactInfoActivity {
	@Override
	protected final void openContactEditor() {
		try {
			Log.v("NabContactInfoActivity edit contact: " + contact);
			RawContactsHelper helper = new RawContactsHelper(this);
			AccountIdentity identity = new AccountIdentity(AppAuthenticator.getAccount(this));
			RawContact nabContact = helper.findRawContact(contact.getId(), identity);
			Log.v("NabContactInfoActivity nab raw contact: " + nabContact);
	
			// For example, raw contact id 42 gives the RawContacts content URI with 42 appended as
			// its last path segment.
			Uri uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, nabContact.getId());
			Intent i = new Intent(Intent.ACTION_EDIT, uri, NabContactInfoActivity.this, ContactEditActivity.class);
			startActivity(i);
		} catch (Exception e) {
			showFunctionUnavailable();
		}
	}
}
