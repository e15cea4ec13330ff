package my.cybelix;

import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProvider;

import org.robolectric.Robolectric;

/**
 * The host's contacts provider: registers the stand-in (stubs/com/android/providers/contacts) for
 * the authority com.android.contacts, as Android provides it to every app.
 */
public final class ContactsHost {
	private ContactsHost() {
	}

	public static ContactsProvider install() {
		return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}
}
