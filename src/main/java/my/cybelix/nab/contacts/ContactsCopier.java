package my.cybelix.nab.contacts;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactAddress;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import my.cybelix.contacts.auth.AppAuthenticator;
import my.cybelix.nab.NabContact;

/**
 * Copies contacts into the address book under the app's account, where the NAB sync picks them
 * up. Each contact becomes one raw contact with its name and addresses: type 1 entries as the app's
 * SIP login row, type 7 as Jabber addresses, the others as phone numbers.
 */
public final class ContactsCopier {
	/** The app's own row of a contact's SIP login (in data2), which NewContactsRepository reads. */
	public static final String PERSONAL = "vnd.android.cursor.item/my.cybelix.custom.personal";
	/**
	 * Android's phone types at the app's type + 1 (home 2, mobile 3, work 4, work mobile 5, work
	 * fax 6, -1 unknown). A NabContact's types are Android's already.
	 */
	private static final int[] PHONE_TYPES = { Phone.TYPE_OTHER, Phone.TYPE_OTHER, Phone.TYPE_OTHER, Phone.TYPE_HOME,
			Phone.TYPE_MOBILE, Phone.TYPE_WORK, Phone.TYPE_WORK_MOBILE, Phone.TYPE_FAX_WORK };

	public static void copy(Context context, List contacts) throws RemoteException, OperationApplicationException {
		for (Iterator i = contacts.iterator(); i.hasNext(); ) {
			insert(context, (Contact)i.next());
		}
	}

	/**
	 * @return id of the new raw contact
	 */
	public static long insert(Context context, Contact contact) throws RemoteException, OperationApplicationException {
		Account account = AppAuthenticator.getAccount(context);
		ArrayList ops = new ArrayList();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, account != null ? account.type : null)
				.withValue(RawContacts.ACCOUNT_NAME, account != null ? account.name : null)
				.build());
		addData(ops, contact, -1);
		ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		long rawContactId = ContentUris.parseId(results[0].uri);
		Log.d(String.format("ContactsCopier copied contact: %s as raw contact: %d", contact.getName(), rawContactId));
		return rawContactId;
	}

	/**
	 * Replaces the name and addresses of a raw contact with those of the contact.
	 */
	public static void replace(Context context, long rawContactId, Contact contact) throws RemoteException, OperationApplicationException {
		ArrayList ops = new ArrayList();
		ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
				.withSelection(Data.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(rawContactId) })
				.build());
		addData(ops, contact, rawContactId);
		context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	/**
	 * Adds the data rows of the contact; a negative raw contact id refers back to the raw contact
	 * inserted first in the batch.
	 */
	private static void addData(ArrayList ops, Contact contact, long rawContactId) {
		String name = contact.getName();
		if (name != null) {
			ops.add(dataRow(rawContactId)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, name)
					.build());
		}

		for (Iterator i = contact.getEntries().iterator(); i.hasNext(); ) {
			ContactAddress address = (ContactAddress)i.next();
			String value = address.getUri().getAddress();
			switch (address.getType()) {
				case 1:
					ops.add(dataRow(rawContactId)
							.withValue(Data.MIMETYPE, PERSONAL)
							.withValue(Data.DATA2, value)
							.build());
					break;
				case 7:
					ops.add(dataRow(rawContactId)
							.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
							.withValue(Im.PROTOCOL, Im.PROTOCOL_JABBER)
							.withValue(Im.DATA, value)
							.build());
					break;
				default:
					ops.add(dataRow(rawContactId)
							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, value)
							.withValue(Phone.TYPE, contact instanceof NabContact ? address.getType() : PHONE_TYPES[address.getType() + 1])
							.build());
			}
		}
	}

	private static ContentProviderOperation.Builder dataRow(long rawContactId) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		return rawContactId < 0
				? builder.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				: builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
	}
}
