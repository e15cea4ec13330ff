/*
 * Reads and deletes contacts through the old Contacts provider (People, Phones and
 * ContactMethods). loadContacts builds the full list in two passes: people ordered by name become
 * SipContacts indexed by id in the result map, then a phones query ordered by person id attaches
 * numbers, with types converted by mapContactMethodType. loadContact does the same for one id.
 * Photos go through a ContactImageCache keyed by contact id, which onContactsChanged empties. A
 * SIP login here is a person id written as a decimal string.
 */
package my.cybelix.contacts;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactFilter;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import my.cybelix.VippieApplication;
import my.cybelix.util.ContactImageCache;
import my.cybelix.util.ImageCallback;

public final class OldContactsRepository extends ContactsRepository {

	private final ContactPhotoLoader photoSource = null;

	/**
	 * Bitmaps are cached by contact id and kept until onContactsChanged clears them.
	 */
	private final ContactImageCache imageLoader = new ContactImageCache(
			photoSource);

	OldContactsRepository() {
		super();
		Log.d("OldContactsRepository instance");
	}

	@Override
	public final Uri getContentUri() {
		return People.CONTENT_URI;
	}

	/**
	 * Parses the decimal id produced by getSipLoginByNumber; a login that is not a number throws
	 * NumberFormatException.
	 */
	@Override
	protected final long getIdBySipLogin(final String sipLogin) {
		return Long.valueOf(sipLogin);
	}

	@Override
	public final List fetchContacts(final ContactFilter filter,
			final boolean matchIncoming) {
		return newList(0);
	}

	/**
	 * Returns the passed contact unchanged when the id has no row or the row has no name;
	 * otherwise it returns a new SipContact with that person's phones, read in TYPE order.
	 */
	@Override
	protected final Contact loadContact(final long id, final Contact contact) {
		Contact retVal = contact;
		final Uri personUri = ContentUris.withAppendedId(People.CONTENT_URI, id);
		final Cursor person = resolver.query(personUri,
				new String[] { People.NAME }, null, null, null);
		if (person.moveToFirst()) {
			final String name = person.getString(0);
			if (name != null) {
				SipContact newContact = new SipContact();
				newContact.setId(id);
				newContact.setName(name);
				// The numeric id is concatenated into the selection, which limits the query to
				// this person's phones.
				final Cursor contactMethods = VippieApplication
						.getAppContentResolver()
						.query(Contacts.Phones.CONTENT_URI,
								new String[] { Phones.NUMBER, Phones.TYPE },
								Contacts.Phones.PERSON_ID + " = " + id, null,
								Contacts.Phones.TYPE);
				while (contactMethods.moveToNext()) {
					SipContact.populate(newContact, contactMethods.getString(0),
							mapContactMethodType(contactMethods.getInt(1)));
				}
				contactMethods.close();

				retVal = newContact;
			}
		}
		person.close();
		return retVal;
	}

	@Override
	public final Bitmap loadPhoto(final Contact personContact,
			final ImageCallback callback) {
		if (personContact == null) {
			return null;
		}
		// Id -1 marks a contact with no stored person, so no photo lookup is made.
		if (personContact.getId() == -1) {
			return null;
		}
		return imageLoader.getBitmap(personContact.getId(), callback);
	}

	@Override
	protected final String getSipLoginByNumber(final String number) {
		// The provider's phone filter URI matches the encoded number; the first matching row's
		// person id is returned, or null when none match.
		final Uri matchedPhones = Uri.withAppendedPath(
				Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(number));
		final Cursor cursor = resolver.query(matchedPhones,
				new String[] { People._ID }, null, null, null);
		String sipLogin = null;
		if (cursor.moveToFirst()) {
			sipLogin = String.valueOf(cursor.getLong(0));
		}
		cursor.close();
		return sipLogin;
	}

	/**
	 * result.contactsById must be filled before the phones pass, which finds each phone's owner
	 * through it.
	 */
	@Override
	protected final void loadContacts(final ContactsResult result) {
		final Cursor cursor = resolver.query(People.CONTENT_URI, new String[] {
				People._ID, People.NAME }, null, null, People.NAME + " asc");

		result.contactsById = new HashMap(cursor.getCount());
		final List contacts = newList(cursor.getCount());
		while (cursor.moveToNext()) {
			final long id = cursor.getLong(0);
			final String name = cursor.getString(1);
			// People without a name are left out of both the list and the map, so their phones are
			// skipped later as well.
			if (name != null) {
				final SipContact newContact = new SipContact();
				newContact.setId(id);
				newContact.setName(name);

				contacts.add(newContact);
				result.contactsById.put(newContact.getId(), newContact);
			}

		}
		if (cursor.getCount() == 0) {
			result.contacts = contacts;
		} else {
			result.contacts = newList(0);
			result.contacts.addAll(contacts);
		}
		cursor.close();

		// Sorting phones by person id groups each person's rows, so the map lookup below runs once
		// per person rather than once per row; rows with an id not in the map leave currentContact
		// null and are skipped.
		final Cursor contactMethods = resolver
				.query(Contacts.Phones.CONTENT_URI, new String[] {
						Phones.PERSON_ID, Phones.NUMBER, Phones.TYPE }, null,
						null, Phones.PERSON_ID);
		Contact currentContact = null;
		while (contactMethods.moveToNext()) {
			if (currentContact == null
					|| currentContact.getId() != contactMethods.getLong(0)) {
				currentContact = (Contact) result.contactsById
						.get(contactMethods.getLong(0));
			}
			if (currentContact != null) {
				SipContact.populate((SipContact) currentContact,
						contactMethods.getString(1),
						mapContactMethodType(contactMethods.getInt(2)));
			}
		}
		contactMethods.close();
		loadExtraData(result);
	}

	private static List newList(final int i) {
		return new ArrayList(i);
	}

	/**
	 * Queries contact methods whose AUX_DATA matches the LIKE argument and walks them grouped by
	 * person, like the phones pass. Any exception is logged and the cursor is still closed, so
	 * loadContacts completes.
	 */
	private void loadExtraData(final ContactsResult result) {
		Cursor contactMethods = null;
		final String[] args = new String[] { "%pre:7%" };

		Contact currentContact = null;
		try {
			final String[] projections = new String[] {
					ContactMethods.PERSON_ID, ContactMethods.DATA, };
			contactMethods = resolver.query(ContactMethods.CONTENT_URI,
					projections, ContactMethods.AUX_DATA + " LIKE ?", args, null);

			while (contactMethods.moveToNext()) {
				if (currentContact == null
						|| currentContact.getId() != contactMethods
								.getLong(contactMethods
										.getColumnIndex(ContactMethods.PERSON_ID))) {
					currentContact = (Contact) result.contactsById
							.get(contactMethods
									.getLong(contactMethods
											.getColumnIndex(ContactMethods.PERSON_ID)));
				}
				if (currentContact != null) {
					contactMethods.getString(contactMethods
							.getColumnIndex(ContactMethods.DATA));
				}
			}
		} catch (final Exception ex) {
			Log.e(ex);
		} finally {
			if (contactMethods != null) {
				contactMethods.close();
			}
		}

	}

	@Override
	public final long getOwnContactId() {
		final Cursor cursor = resolver.query(People.CONTENT_URI,
				new String[] { People._ID }, null, null, null);
		try {
			// Returns the id of the last row in the provider's default order.
			cursor.moveToLast();
			return cursor.getLong(0);
		} finally {
			cursor.close();
		}
	}

	@Override
	public final boolean deleteContact(final Contact contact) {
		final Uri uri = People.CONTENT_URI;
		// Deletes by People._ID with a bound argument; the result is true only when at least one
		// row was removed.
		final int count = resolver.delete(uri, People._ID + "=?",
				new String[] { String.valueOf(contact.getId()) });
		Log.v(String.format("Contact %s removed: %b", contact.getName(),
				count > 0));
		return (count > 0);
	}

	@Override
	public final boolean deleteContact(final Contact contact, String accountType,
			final String accountName) {
		// Account-specific deletion removes nothing here and always reports false.
		return false;
	}

	/**
	 * Maps an old-style phone type to the application's own phone type code.
	 */
	private static int mapContactMethodType(final int oldStyleType) {
		int type;
		// The codes match the cases ContactsListAdapter switches on: home 2, mobile 3, work 4,
		// work fax 6. Every other old type, such as TYPE_OTHER, becomes -1 and is shown with the
		// other label there.
		switch (oldStyleType) {
		case Contacts.Phones.TYPE_HOME:
			type = 2;
			break;
		case Contacts.Phones.TYPE_MOBILE:
			type = 3;
			break;
		case Contacts.Phones.TYPE_WORK:
			type = 4;
			break;
		case Contacts.Phones.TYPE_FAX_WORK:
			type = 6;
			break;
		default:
			type = -1;
			break;
		}
		return type;
	}

	@Override
	public final String lookupName(final String action) {
		// Maps an insert-intent action key to its extra name; any other action, including null,
		// throws IllegalArgumentException.
		if ("intent_insert_name".equals(action)) {
			return "name";
		} else if ("intent_insert_phone".equals(action)) {
			return "phone";
		} else if ("intent_insert_im_protocol".equals(action)) {
			return "im_protocol";
		} else if ("intent_insert_im_handle".equals(action)) {
			return "im_handle";
		}
		throw new IllegalArgumentException();
	}

	@Override
	protected final void onContactsChanged() {
		// The cache is emptied before the base class handles the change, so photos loaded from the
		// old data are not returned again.
		imageLoader.clear();
		super.onContactsChanged();
	}

}
