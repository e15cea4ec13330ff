package my.cybelix.nab;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.List;

import my.cybelix.contacts.auth.AppAuthenticator;
import my.cybelix.nab.contacts.ContactsCopier;
import my.cybelix.nab.sync.Operation;

/**
 * The app account's address book as the NAB sync sees it: its raw contacts changed since the last
 * sync (dirty), each as a NabContact with its vCard: a new one (no server id yet) as NEW, a
 * changed one as UPDATE, a deleted one as DELETE. Anchors are kept by location in NabManager.
 */
final class NabContactsSession implements NabSession {
	private final Context context;

	NabContactsSession(Context context) {
		this.context = context;
	}

	@Override
	public final long getTimestamp() {
		return System.currentTimeMillis();
	}

	@Override
	public final boolean isFirstSync() {
		return false;
	}

	@Override
	public final boolean isComplete() {
		return getItems().isEmpty();
	}

	@Override
	public final String getNextAnchor() {
		return null;
	}

	@Override
	public final String getAnchor() {
		return null;
	}

	@Override
	public final List getItems() {
		List items = new ArrayList();
		Account account = AppAuthenticator.getAccount(context);
		if (account == null) {
			return items;
		}
		Cursor cursor = context.getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] { RawContacts._ID, RawContacts.SOURCE_ID, RawContacts.DELETED },
				RawContacts.ACCOUNT_TYPE + "=? AND " + RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.DIRTY + "=1",
				new String[] { account.type, account.name }, null);
		if (cursor == null) {
			return items;
		}
		try {
			while (cursor.moveToNext()) {
				NabContact item = new NabContact();
				item.setLocalId(cursor.getLong(0));
				String serverId = cursor.getString(1);
				if (serverId != null) {
					item.setServerId(Long.valueOf(serverId));
				}
				item.setOperation(cursor.getInt(2) != 0 ? Operation.DELETE : serverId == null ? Operation.NEW : Operation.UPDATE);
				item.setData(toVCard(item.getLocalId()));
				items.add(item);
			}
		} finally {
			cursor.close();
		}
		return items;
	}

	/**
	 * The raw contact's name, phone numbers (TYPE=WORK for work ones) and SIP addresses as a vCard
	 * 3.0, the form NabContact.setData reads.
	 */
	private String toVCard(long rawContactId) {
		StringBuilder vcard = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
		Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3 },
				Data.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(rawContactId) }, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String mimeType = cursor.getString(0);
					String value = cursor.getString(ContactsCopier.PERSONAL.equals(mimeType) ? 2 : 1);
					if (value == null) {
						continue;
					}
					if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
						vcard.append("N:").append(cursor.getString(3) != null ? cursor.getString(3) : "")
								.append(';').append(cursor.getString(2) != null ? cursor.getString(2) : "").append(";;;\r\n");
						vcard.append("FN:").append(value).append("\r\n");
					} else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
						vcard.append(cursor.getInt(2) == Phone.TYPE_WORK ? "TEL;TYPE=WORK:" : "TEL;TYPE=CELL:").append(value).append("\r\n");
					} else if (ContactsCopier.PERSONAL.equals(mimeType)) {
						vcard.append("X-SIP:").append(value).append("\r\n");
					}
				}
			} finally {
				cursor.close();
			}
		}
		return vcard.append("END:VCARD\r\n").toString();
	}
}
