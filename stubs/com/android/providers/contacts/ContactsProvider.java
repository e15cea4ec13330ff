/*
 * Unlike Android, which joins raw contacts that look alike into one contact, aggregate gives each
 * new raw contact that is not deleted a contact of its own. Display names ignore nicknames and
 * organizations. Many URIs that Android serves are not registered in the matcher; a query on one
 * throws IllegalArgumentException and a write throws UnsupportedOperationException.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the Android contacts provider (authority com.android.contacts), which the host
 * (Robolectric) does not have. A small SQLite store with the ContactsContract tables and views the
 * app uses: contacts (one per raw contact, named from its structured name, else its first number or
 * e-mail), contacts by id and lookup key, a contact's photo, raw contacts, data (phones, IM, custom
 * rows), raw contact entities, phone lookup, groups and settings. Writes by anyone but a sync
 * adapter mark the raw contact dirty; deleting an account's raw contact only marks it deleted until
 * its sync adapter deletes it, as Android does.
 */
public class ContactsProvider extends ContentProvider {
	private static final int CONTACTS = 1, CONTACTS_ID = 2, CONTACTS_LOOKUP = 3, CONTACTS_LOOKUP_ID = 4,
			CONTACTS_PHOTO = 5, CONTACTS_DATA = 6, RAW_CONTACTS = 10, RAW_CONTACTS_ID = 11, RAW_CONTACTS_DATA = 12,
			RAW_CONTACT_ENTITIES = 13, DATA = 20, DATA_ID = 21, PHONES = 22, PHONES_ID = 23, EMAILS = 24,
			PHONE_LOOKUP = 30, GROUPS = 40, GROUPS_ID = 41, SETTINGS = 50;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		matcher.addURI(a, "contacts", CONTACTS);
		matcher.addURI(a, "contacts/#", CONTACTS_ID);
		matcher.addURI(a, "contacts/#/photo", CONTACTS_PHOTO);
		matcher.addURI(a, "contacts/#/data", CONTACTS_DATA);
		matcher.addURI(a, "contacts/lookup/*", CONTACTS_LOOKUP);
		matcher.addURI(a, "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
		matcher.addURI(a, "raw_contacts", RAW_CONTACTS);
		matcher.addURI(a, "raw_contacts/#", RAW_CONTACTS_ID);
		matcher.addURI(a, "raw_contacts/#/data", RAW_CONTACTS_DATA);
		matcher.addURI(a, "raw_contact_entities", RAW_CONTACT_ENTITIES);
		matcher.addURI(a, "data", DATA);
		matcher.addURI(a, "data/#", DATA_ID);
		matcher.addURI(a, "data/phones", PHONES);
		matcher.addURI(a, "data/phones/#", PHONES_ID);
		matcher.addURI(a, "data/emails", EMAILS);
		matcher.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
		matcher.addURI(a, "groups", GROUPS);
		matcher.addURI(a, "groups/#", GROUPS_ID);
		matcher.addURI(a, "settings", SETTINGS);
	}

	private static final String DATA_COLUMNS = "data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, "
			+ "data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, "
			+ "data13 TEXT, data14 TEXT, data15 BLOB, data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT";
	private static final String DATA_SELECT = "d.mimetype, d.is_primary, d.is_super_primary, d.data_version, "
			+ "d.data1, d.data2, d.data3, d.data4, d.data5, d.data6, d.data7, d.data8, d.data9, d.data10, d.data11, "
			+ "d.data12, d.data13, d.data14, d.data15, d.data_sync1, d.data_sync2, d.data_sync3, d.data_sync4";
	private static final String RAW_SELECT = "r.contact_id, r.account_name, r.account_type, r.data_set, r.sourceid, "
			+ "r.version, r.dirty, r.deleted, r.sync1, r.sync2, r.sync3, r.sync4";
	private static final String CONTACT_SELECT = "c.lookup, c.display_name, c.photo_id, c.starred, c.custom_ringtone, "
			+ "c.send_to_voicemail, c.has_phone_number, c.in_visible_group, c.times_contacted";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "contacts2.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, "
						+ "display_name TEXT, photo_id INTEGER, starred INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT, "
						+ "send_to_voicemail INTEGER NOT NULL DEFAULT 0, has_phone_number INTEGER NOT NULL DEFAULT 0, "
						+ "in_visible_group INTEGER NOT NULL DEFAULT 1, times_contacted INTEGER NOT NULL DEFAULT 0, "
						+ "name_raw_contact_id INTEGER)");
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, "
						+ "account_name TEXT, account_type TEXT, data_set TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1, "
						+ "dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0, starred INTEGER NOT NULL DEFAULT 0, "
						+ "custom_ringtone TEXT, send_to_voicemail INTEGER NOT NULL DEFAULT 0, "
						+ "times_contacted INTEGER NOT NULL DEFAULT 0, aggregation_mode INTEGER NOT NULL DEFAULT 0, display_name TEXT, "
						+ "sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, "
						+ "mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0, "
						+ "data_version INTEGER NOT NULL DEFAULT 0, " + DATA_COLUMNS + ")");
				db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, "
						+ "data_set TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0, "
						+ "title TEXT, notes TEXT, system_id TEXT, group_visible INTEGER NOT NULL DEFAULT 0, "
						+ "deleted INTEGER NOT NULL DEFAULT 0, should_sync INTEGER NOT NULL DEFAULT 1, "
						+ "auto_add INTEGER NOT NULL DEFAULT 0, favorites INTEGER NOT NULL DEFAULT 0, "
						+ "group_is_read_only INTEGER NOT NULL DEFAULT 0, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)");
				db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, data_set TEXT, "
						+ "ungrouped_visible INTEGER NOT NULL DEFAULT 0, should_sync INTEGER NOT NULL DEFAULT 1, "
						+ "PRIMARY KEY (account_name, account_type))");
				db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id, " + DATA_SELECT + ", "
						+ RAW_SELECT + ", " + CONTACT_SELECT + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id "
						+ "LEFT JOIN contacts c ON r.contact_id = c._id");
				db.execSQL("CREATE VIEW view_entities AS SELECT r._id AS _id, " + RAW_SELECT + ", r.starred, "
						+ "r.custom_ringtone, r.send_to_voicemail, d._id AS data_id, " + DATA_SELECT
						+ " FROM raw_contacts r LEFT JOIN data d ON d.raw_contact_id = r._id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Types come back only for contacts, raw contacts, phones and single data rows; data,
		// e-mail, group and settings URIs give null here, where Android returns their MIME types.
		switch (matcher.match(uri)) {
			case CONTACTS:
				return ContactsContract.Contacts.CONTENT_TYPE;
			case CONTACTS_ID:
			case CONTACTS_LOOKUP:
			case CONTACTS_LOOKUP_ID:
				return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
			case RAW_CONTACTS:
				return ContactsContract.RawContacts.CONTENT_TYPE;
			case RAW_CONTACTS_ID:
				return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
			case PHONES:
				return Phone.CONTENT_TYPE;
			case DATA_ID:
			case PHONES_ID:
				Cursor c = query(uri, new String[] { "mimetype" }, null, null, null);
				try {
					return c.moveToFirst() ? c.getString(0) : null;
				} finally {
					c.close();
				}
			default:
				return null;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String table;
		String where = null;
		ArrayList<String> args = new ArrayList<String>();
		switch (matcher.match(uri)) {
			case CONTACTS:
				table = "contacts";
				break;
			case CONTACTS_ID:
				table = "contacts";
				where = "_id=" + ContentUris.parseId(uri);
				break;
			// A lookup URI matches only a stored key exactly, where Android also decodes the key
			// to find its raw contacts; with an id appended, the key is ignored and only the id
			// counts, where Android checks both.
			case CONTACTS_LOOKUP:
				table = "contacts";
				where = "lookup=?";
				args.add(uri.getPathSegments().get(2));
				break;
			case CONTACTS_LOOKUP_ID:
				table = "contacts";
				where = "_id=" + ContentUris.parseId(uri);
				break;
			case CONTACTS_PHOTO:
				table = "view_data";
				where = "_id=(SELECT photo_id FROM contacts WHERE _id=" + Long.parseLong(uri.getPathSegments().get(1)) + ")";
				break;
			case CONTACTS_DATA:
				table = "view_data";
				where = "contact_id=" + Long.parseLong(uri.getPathSegments().get(1));
				break;
			case RAW_CONTACTS:
				table = "raw_contacts";
				break;
			case RAW_CONTACTS_ID:
				table = "raw_contacts";
				where = "_id=" + ContentUris.parseId(uri);
				break;
			case RAW_CONTACTS_DATA:
				table = "view_data";
				where = "raw_contact_id=" + Long.parseLong(uri.getPathSegments().get(1));
				break;
			case RAW_CONTACT_ENTITIES:
				table = "view_entities";
				sortOrder = sortOrder == null ? "_id" : sortOrder;
				break;
			case DATA:
				table = "view_data";
				break;
			case DATA_ID:
			case PHONES_ID:
				table = "view_data";
				where = "_id=" + ContentUris.parseId(uri);
				break;
			case PHONES:
				table = "view_data";
				where = "mimetype=?";
				args.add(Phone.CONTENT_ITEM_TYPE);
				break;
			case EMAILS:
				table = "view_data";
				where = "mimetype=?";
				args.add(Email.CONTENT_ITEM_TYPE);
				break;
			case PHONE_LOOKUP:
				return phoneLookup(db, uri.getLastPathSegment(), projection, selection, selectionArgs, sortOrder);
			case GROUPS:
				table = "groups";
				break;
			case GROUPS_ID:
				table = "groups";
				where = "_id=" + ContentUris.parseId(uri);
				break;
			case SETTINGS:
				table = "settings";
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor cursor = db.query(table, projection, join(where, selection), joinArgs(args, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/** Contacts with a phone number equal to the given one, as Android compares numbers; _id is the contact's. */
	private Cursor phoneLookup(SQLiteDatabase db, String number, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Set<Long> ids = new HashSet<Long>();
		Cursor phones = db.query("view_data", new String[] { "_id", "data1" }, "mimetype=? AND contact_id IS NOT NULL",
				new String[] { Phone.CONTENT_ITEM_TYPE }, null, null, null);
		try {
			while (phones.moveToNext()) {
				if (PhoneNumberUtils.compare(number, phones.getString(1))) {
					ids.add(phones.getLong(0));
				}
			}
		} finally {
			phones.close();
		}
		StringBuilder in = new StringBuilder("_id IN (");
		for (Long id : ids) {
			in.append(in.length() > 8 ? "," : "").append(id);
		}
		String inner = "SELECT contact_id AS _id, lookup, display_name, photo_id, starred, custom_ringtone, "
				+ "send_to_voicemail, has_phone_number, in_visible_group, times_contacted, data1 AS number, data2 AS type, "
				+ "data3 AS label FROM view_data WHERE " + in.append(")");
		return db.query("(" + inner + ")", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		boolean syncAdapter = isSyncAdapter(uri);
		values = new ContentValues(values);
		Uri result;
		switch (matcher.match(uri)) {
			case RAW_CONTACTS: {
				if (!syncAdapter) {
					values.put("dirty", 1);
				}
				long id = db.insertOrThrow("raw_contacts", null, values);
				aggregate(db, id);
				result = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
				break;
			}
			case RAW_CONTACTS_DATA:
			case DATA: {
				if (matcher.match(uri) == RAW_CONTACTS_DATA) {
					values.put("raw_contact_id", Long.parseLong(uri.getPathSegments().get(1)));
				}
				long rawContactId = values.getAsLong("raw_contact_id");
				long id = db.insertOrThrow("data", null, values);
				touch(db, rawContactId, syncAdapter);
				result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
				break;
			}
			case GROUPS:
				if (!syncAdapter) {
					values.put("dirty", 1);
				}
				result = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, db.insertOrThrow("groups", null, values));
				break;
			case SETTINGS:
				db.insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				result = uri;
				break;
			default:
				throw new UnsupportedOperationException("Cannot insert into " + uri);
		}
		notifyChange(uri, syncAdapter);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		boolean syncAdapter = isSyncAdapter(uri);
		values = new ContentValues(values);
		int count = 0;
		switch (matcher.match(uri)) {
			case CONTACTS_ID:
			case RAW_CONTACTS:
			case RAW_CONTACTS_ID: {
				// a contact's options (ringtone, starred, ...) are its raw contacts' options
				String where = matcher.match(uri) == CONTACTS_ID ? "contact_id=" + ContentUris.parseId(uri)
						: matcher.match(uri) == RAW_CONTACTS_ID ? "_id=" + ContentUris.parseId(uri) : null;
				if (!syncAdapter && !values.containsKey("dirty")) {
					values.put("dirty", 1);
				}
				for (long id : ids(db, "raw_contacts", join(where, selection), selectionArgs)) {
					count += db.update("raw_contacts", values, "_id=" + id, null);
					aggregate(db, id);
				}
				break;
			}
			case DATA:
			case DATA_ID:
			case PHONES:
			case PHONES_ID: {
				String where = matcher.match(uri) == DATA || matcher.match(uri) == PHONES ? null : "_id=" + ContentUris.parseId(uri);
				for (long id : ids(db, "view_data", join(where, selection), selectionArgs)) {
					long rawContactId = rawContactOf(db, id);
					count += db.update("data", values, "_id=" + id, null);
					touch(db, rawContactId, syncAdapter);
				}
				break;
			}
			case GROUPS:
			case GROUPS_ID:
				count = db.update("groups", values, join(matcher.match(uri) == GROUPS ? null : "_id=" + ContentUris.parseId(uri),
						selection), selectionArgs);
				break;
			case SETTINGS:
				count = db.update("settings", values, selection, selectionArgs);
				break;
			default:
				throw new UnsupportedOperationException("Cannot update " + uri);
		}
		if (count > 0) {
			notifyChange(uri, syncAdapter);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		boolean syncAdapter = isSyncAdapter(uri);
		int count = 0;
		switch (matcher.match(uri)) {
			case CONTACTS_ID:
				for (long id : ids(db, "raw_contacts", "contact_id=" + ContentUris.parseId(uri), null)) {
					count += deleteRawContact(db, id, syncAdapter);
				}
				break;
			case RAW_CONTACTS:
			case RAW_CONTACTS_ID:
				for (long id : ids(db, "raw_contacts", join(matcher.match(uri) == RAW_CONTACTS ? null
						: "_id=" + ContentUris.parseId(uri), selection), selectionArgs)) {
					count += deleteRawContact(db, id, syncAdapter);
				}
				break;
			case DATA:
			case DATA_ID:
			case PHONES: {
				String where = matcher.match(uri) == DATA_ID ? "_id=" + ContentUris.parseId(uri)
						: matcher.match(uri) == PHONES ? "mimetype='" + Phone.CONTENT_ITEM_TYPE + "'" : null;
				for (long id : ids(db, "view_data", join(where, selection), selectionArgs)) {
					long rawContactId = rawContactOf(db, id);
					count += db.delete("data", "_id=" + id, null);
					touch(db, rawContactId, syncAdapter);
				}
				break;
			}
			case GROUPS:
			case GROUPS_ID: {
				String where = join(matcher.match(uri) == GROUPS ? null : "_id=" + ContentUris.parseId(uri), selection);
				if (syncAdapter) {
					count = db.delete("groups", where, selectionArgs);
				} else {
					ContentValues deleted = new ContentValues();
					deleted.put("deleted", 1);
					deleted.put("dirty", 1);
					count = db.update("groups", deleted, where, selectionArgs);
				}
				break;
			}
			case SETTINGS:
				count = db.delete("settings", selection, selectionArgs);
				break;
			default:
				throw new UnsupportedOperationException("Cannot delete " + uri);
		}
		if (count > 0) {
			notifyChange(uri, syncAdapter);
		}
		return count;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	/** A raw contact of an account is only marked deleted until its sync adapter deletes it. */
	private int deleteRawContact(SQLiteDatabase db, long id, boolean syncAdapter) {
		Cursor c = db.query("raw_contacts", new String[] { "account_type", "contact_id" }, "_id=" + id, null, null, null, null);
		String accountType;
		long contactId;
		try {
			if (!c.moveToFirst()) {
				return 0;
			}
			accountType = c.getString(0);
			contactId = c.isNull(1) ? -1 : c.getLong(1);
		} finally {
			c.close();
		}
		if (syncAdapter || accountType == null) {
			db.delete("data", "raw_contact_id=" + id, null);
			db.delete("raw_contacts", "_id=" + id, null);
		} else {
			db.execSQL("UPDATE raw_contacts SET deleted=1, dirty=1, contact_id=NULL, version=version+1 WHERE _id=" + id);
		}
		refreshContact(db, contactId);
		return 1;
	}

	/** After a change of its data: the raw contact's version (and, unless a sync adapter changed it, dirty), then its contact. */
	private void touch(SQLiteDatabase db, long rawContactId, boolean syncAdapter) {
		db.execSQL("UPDATE raw_contacts SET version=version+1" + (syncAdapter ? "" : ", dirty=1") + " WHERE _id=" + rawContactId);
		aggregate(db, rawContactId);
	}

	/** Gives a raw contact that is not deleted a contact of its own, then refreshes that contact. */
	private void aggregate(SQLiteDatabase db, long rawContactId) {
		Cursor c = db.query("raw_contacts", new String[] { "contact_id", "deleted" }, "_id=" + rawContactId, null, null, null, null);
		long contactId;
		try {
			if (!c.moveToFirst() || c.getInt(1) != 0) {
				return;
			}
			contactId = c.isNull(0) ? -1 : c.getLong(0);
		} finally {
			c.close();
		}
		if (contactId == -1) {
			ContentValues values = new ContentValues();
			values.put("lookup", "0r" + rawContactId);
			values.put("name_raw_contact_id", rawContactId);
			contactId = db.insertOrThrow("contacts", null, values);
			db.execSQL("UPDATE raw_contacts SET contact_id=" + contactId + " WHERE _id=" + rawContactId);
		}
		refreshContact(db, contactId);
	}

	/** Recomputes a contact from its raw contacts and their data; removes it when none is left. */
	private void refreshContact(SQLiteDatabase db, long contactId) {
		if (contactId == -1) {
			return;
		}
		Cursor raw = db.query("raw_contacts", new String[] { "_id", "custom_ringtone", "starred", "send_to_voicemail" },
				"contact_id=" + contactId + " AND deleted=0", null, null, null, "_id");
		ContentValues values = new ContentValues();
		try {
			if (!raw.moveToFirst()) {
				db.delete("contacts", "_id=" + contactId, null);
				return;
			}
			values.put("custom_ringtone", raw.getString(1));
			values.put("starred", raw.getInt(2));
			values.put("send_to_voicemail", raw.getInt(3));
		} finally {
			raw.close();
		}
		String name = null;
		String fallback = null;
		Long photoId = null;
		boolean hasPhone = false;
		Cursor data = db.query("view_data", new String[] { "_id", "mimetype", "data1", "data2", "data3", "data15" },
				"contact_id=" + contactId + " AND deleted=0", null, null, null, "_id");
		try {
			while (data.moveToNext()) {
				String mimetype = data.getString(1);
				if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype) && name == null) {
					name = data.getString(2) != null ? data.getString(2)
							: join(data.getString(3), data.getString(4), " ");
				} else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
					hasPhone = true;
					// The fallback name comes from whichever phone or e-mail row has the lower id,
					// where Android ranks a phone above an e-mail.
					fallback = fallback != null ? fallback : data.getString(2);
				} else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
					fallback = fallback != null ? fallback : data.getString(2);
				} else if (Photo.CONTENT_ITEM_TYPE.equals(mimetype) && photoId == null && !data.isNull(5)) {
					photoId = data.getLong(0);
				}
			}
		} finally {
			data.close();
		}
		values.put("display_name", name != null ? name : fallback);
		values.put("photo_id", photoId);
		values.put("has_phone_number", hasPhone ? 1 : 0);
		db.update("contacts", values, "_id=" + contactId, null);
	}

	private static String join(String first, String second, String separator) {
		if (first == null || second == null) {
			return first == null ? second : first;
		}
		return first + separator + second;
	}

	private static String join(String where, String selection) {
		if (selection == null || selection.length() == 0) {
			return where;
		}
		return where == null ? selection : where + " AND (" + selection + ")";
	}

	private static String[] joinArgs(ArrayList<String> args, String[] selectionArgs) {
		if (selectionArgs != null) {
			for (String arg : selectionArgs) {
				args.add(arg);
			}
		}
		return args.isEmpty() ? null : args.toArray(new String[args.size()]);
	}

	private static ArrayList<Long> ids(SQLiteDatabase db, String table, String where, String[] whereArgs) {
		ArrayList<Long> ids = new ArrayList<Long>();
		Cursor c = db.query(table, new String[] { "_id" }, where, whereArgs, null, null, null);
		try {
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
			}
		} finally {
			c.close();
		}
		return ids;
	}

	private static long rawContactOf(SQLiteDatabase db, long dataId) {
		Cursor c = db.query("data", new String[] { "raw_contact_id" }, "_id=" + dataId, null, null, null, null);
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	private static boolean isSyncAdapter(Uri uri) {
		return "true".equals(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
	}

	private void notifyChange(Uri uri, boolean syncAdapter) {
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null, !syncAdapter);
		getContext().getContentResolver().notifyChange(uri, null, !syncAdapter);
	}
}
