/*
 * Reads and deletes device contacts through the Android contacts provider, turning aggregate
 * contacts into SipContact objects that carry phone numbers, the app's personal SIP login rows and
 * Jabber handles. fetchContacts loads every contact sorted by name and optionally collects the
 * visible accounts and groups. It then runs one RawContactsEntity query whose rows both fill in
 * the contacts and decide which of them stay in the returned list. loadContacts fills a
 * ContactsResult with id and lookup-key maps before adding phones and Jabber handles in contact-id
 * order, while loadContact builds a single contact with its phones, personal login and Jabber
 * handles. Photos come through a cache backed by ContactPhotoSource, which onContactsChanged
 * empties; most queries use the inherited resolver field.
 */
package my.cybelix.contacts;

import android.accounts.Account;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.Intents.Insert;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.provider.ContactsContract.Settings;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactFilter;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import my.cybelix.VippieApplication;
import my.cybelix.contacts.auth.AccountIdentity;
import my.cybelix.contacts.social.ContactSocialHelpers;
import my.cybelix.util.ContactImageCache;
import my.cybelix.util.ImageCallback;
import my.cybelix.util.StringUtils;

final public class NewContactsRepository extends ContactsRepository {

    /**
     * photoCache loads misses through photoSource by contact id and is emptied in
     * onContactsChanged, so both live as long as this repository.
     */
    private final ContactPhotoSource photoSource = new ContactPhotoSource();
    private final ContactImageCache photoCache = new ContactImageCache(photoSource);

    NewContactsRepository() {
        Log.d("NewContactsRepository instance");
    }

    @Override
    final public Uri getContentUri() {
        return ContactsContract.Contacts.CONTENT_URI;
    }

    @Override
    protected final long getIdBySipLogin(String sipLogin) {
        // The login is appended as a lookup key, not matched as a phone number; the first row's
        // _ID is returned, or -1 when the provider finds none.
        final Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, sipLogin);
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{Contacts._ID}, null, null, null);
            long id = -1L;
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            return id;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected final Contact loadContact(long id, Contact defaultResult) {
        // defaultResult is returned unchanged when no contact row has this id, but the phone and
        // data loops below still cast it to SipContact, so it must be one whenever such rows
        // exist.
        Contact result = defaultResult;
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{
                    Contacts.DISPLAY_NAME,
                    Contacts.LOOKUP_KEY,
            }, null, null, null);
            if (cursor.moveToFirst()) {
                SipContact contact = new SipContact();
                contact.setId(id);
                contact.setName(cursor.getString(0));
                // The lookup key is stored as the contact's number, as loadAllContacts does.
                contact.setNumber(cursor.getString(1));
                result = contact;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Phones arrive ordered by native type, so populate sees them in that order; unsupported
        // types reach it as -1 from mapPhoneType.
        cursor = VippieApplication.getAppContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.NUMBER, Phone.TYPE}, Phone.CONTACT_ID + " = " + id, null,
                Phone.TYPE);
        while (cursor.moveToNext()) {
            SipContact.populate((SipContact) result, cursor.getString(0),
                    mapPhoneType(cursor.getInt(1)));
        }
        cursor.close();
        // The SIP login (the app's personal row, data2) and Jabber handles, as the contacts list
        // reads them.
        cursor = resolver.query(Data.CONTENT_URI, new String[]{Data.MIMETYPE, Data.DATA2, Im.DATA},
                Data.CONTACT_ID + "=? AND (" + Data.MIMETYPE + "=? OR (" + Data.MIMETYPE + "=? AND "
                        + Im.PROTOCOL + "=?))", new String[]{String.valueOf(id),
                        "vnd.android.cursor.item/my.cybelix.custom.personal", Im.CONTENT_ITEM_TYPE,
                        String.valueOf(Im.PROTOCOL_JABBER)}, null);
        while (cursor.moveToNext()) {
            final boolean jabber = Im.CONTENT_ITEM_TYPE.equals(cursor.getString(0));
            // Personal rows keep the login in data2 and Jabber rows keep the handle in Im.DATA
            // (data1); a personal login is added with type 1 and a Jabber handle with type 7, the
            // same codes loadContactsData and mapImType use.
            final String address = cursor.getString(jabber ? 2 : 1);
            if (!StringUtils.isEmpty(address)) {
                SipContact.populate((SipContact) result, address, jabber ? 7 : 1);
            }
        }
        cursor.close();
        return result;
    }

    @Override
    public final Bitmap loadPhoto(final Contact contact, ImageCallback cb) {
        Bitmap result = null;
        if (contact != null) {
            final long contactId = contact.getId();
            // A null contact or the id -1 returns null without touching the cache; otherwise the
            // cache is asked by contact id with the callback and its result is returned as is.
            if (contactId != -1L) {
                result = photoCache.getBitmap(contactId, cb);
            }
        }
        return result;
    }

    @Override
    public final String getSipLoginByNumber(final String number) {
        // Uri.encode escapes characters such as '+' and spaces so the number stays one path
        // segment, e.g. "+1 555" becomes "%2B1%20555".
        final Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = null;
        String resultLogin = null;
        try {
            cursor = resolver.query(uri, new String[]{PhoneLookup.LOOKUP_KEY}, null, null, null);
            // Only the first matching contact's lookup key is returned; null when no contact has
            // this number.
            if (cursor != null && cursor.moveToFirst()) {
                resultLogin = cursor.getString(0);
            }
            cursor.close();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultLogin;
    }

    // Maps a native phone type to the application's phone type, -1 if unsupported.
    private static int mapPhoneType(int nativePhoneType) {
        // For example TYPE_WORK_MOBILE gives 5 and TYPE_FAX_WORK gives 6, while any unlisted type
        // such as TYPE_OTHER keeps -1.
        int mappedType = -1;
        switch (nativePhoneType) {
            case Phone.TYPE_HOME:
                mappedType = 2;
                break;
            case Phone.TYPE_MOBILE:
                mappedType = 3;
                break;
            case Phone.TYPE_WORK:
                mappedType = 4;
                break;
            case Phone.TYPE_FAX_WORK:
                mappedType = 6;
                break;
            case Phone.TYPE_WORK_MOBILE:
                mappedType = 5;
                break;
            default:
                break;
        }
        return mappedType;
    }

    @Override
    final public List fetchContacts(final ContactFilter filter, final boolean filterAccounts) {
        final ArrayList contacts = new ArrayList();

        // Fetch all contacts without accounts and groups settings
        final HashMap allContactsById = new HashMap(1000);
        // Contacts arrive sorted by display name, and the removal loop below keeps that order.
        loadAllContacts(contacts, allContactsById);

        // Fetch visible Account's descriptions
        Set visibleAccounts = null;
        // With filterAccounts false both sets stay null, so appendAccountSelection adds no clause
        // and rows from every account and group count; the same happens when both sets come back
        // empty.
        if (filterAccounts) {
            visibleAccounts = reload();
        }

        // Fetch visible groups IDs
        Set visibleGroups = null;
        if (filterAccounts) {
            visibleGroups = initChangeNotifier();
        }

        // Fetch ids of contacts with visible data
        Set visibleContacts = new HashSet(1000);
        // Only rows whose contact is in allContactsById add an id to visibleContacts, so the set
        // never holds ids that were not loaded.
        loadContactsData(allContactsById, visibleContacts, visibleAccounts, visibleGroups, filter);

        // drop contacts without any visible data
        for (Iterator it = contacts.iterator(); it.hasNext(); ) {
            Contact contact = (Contact) it.next();
            // A contact stays only if it has at least one non-deleted row of a supported mime type
            // inside the account/group clause; e.g. a contact holding only an email address is
            // dropped.
            if (!visibleContacts.contains(contact.getId())) {
                it.remove();
            }
        }

        return contacts;
    }

    // Return the set of descriptions of all visible accounts.
    private Set reload() {
        Log.v("NewContactsRepository fetching visible accounts...");

        final long t0 = System.currentTimeMillis();
        final ArrayList settings = new ArrayList(10);
        loadAccountSettings(settings);
        final HashSet visibleAccounts = new HashSet();
        for (Iterator it = settings.iterator(); it.hasNext(); ) {
            AccountSetting setting = (AccountSetting) it.next();
            // Visibility here is Settings.UNGROUPED_VISIBLE; the collected descriptions are later
            // bound against RawContacts.ACCOUNT_TYPE in appendAccountSelection.
            if (setting.visible) {
                visibleAccounts.add(setting.account.describe());
            }
        }

        final long timeCost = System.currentTimeMillis() - t0;
        Log.v(String.format("NewContactsRepository fetched visible accounts count:%d time:%d (ms)",
                visibleAccounts.size(), timeCost));
        return visibleAccounts;
    }

    // Return the set of ids of all visible groups.
    private Set initChangeNotifier() {
        Log.v("NewContactsRepository fetching visible groups...");

        final long t0 = System.currentTimeMillis();
        HashMap groupsMap = new HashMap();
        loadGroups(groupsMap);
        HashSet visibleGroups = new HashSet();
        for (Iterator it = groupsMap.values().iterator(); it.hasNext(); ) {
            GroupInfo info = (GroupInfo) it.next();
            // Group visibility is Groups.GROUP_VISIBLE; the ids go in as boxed Longs, which
            // appendAccountSelection casts back.
            if (info.visible) {
                visibleGroups.add(info.id);
            }
        }

        final long timeCost = System.currentTimeMillis() - t0;
        Log.v(String.format("NewContactsRepository fetched visible groups count:%d " +
                        "time:%d (ms)",
                visibleGroups.size(), timeCost));
        return visibleGroups;
    }

    /**
     * Appends one AccountSetting per Settings row to the caller's list; a bad row is logged and
     * skipped, while a failure of the query or the cursor walk clears everything added so far.
     */
    private void loadAccountSettings(List result) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(Settings.CONTENT_URI,
                    new String[]{Settings.ACCOUNT_TYPE, Settings.ACCOUNT_NAME,
                            Settings.UNGROUPED_VISIBLE}, null, null, null);
            for (; cursor.moveToNext(); ) {
                try {
                    AccountSetting setting = new AccountSetting();
                    setting.visible = cursor.getInt(2) != 0;
                    // Account takes (name, type), so column 1 (ACCOUNT_NAME) goes first and column
                    // 0 (ACCOUNT_TYPE) second.
                    setting.account = new AccountIdentity(new Account(cursor.getString(1),
                            cursor.getString(0)));
                    result.add(setting);
                } catch (Exception e) {
                    Log.e("NewContactsRepository error fetching account settings: " + e);
                }
            }
        } catch (Exception e) {
            result.clear();
            Log.e("NewContactsRepository error fetching account settings: " + e);
        }
        // The close has its own try, so a null cursor after a failed query, or a close error, only
        // logs a warning.
        try {
            cursor.close();
        } catch (Exception e) {
            Log.w("NewContactsRepository error closing cursor: " + e);
        }
    }

    /**
     * Fills the map with GroupInfo keyed by group id for groups whose DELETED flag is 0; a
     * repeated id replaces the earlier entry, and errors are handled as in loadAccountSettings.
     */
    private void loadGroups(Map result) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(Groups.CONTENT_URI,
                    new String[]{Groups._ID, Groups.GROUP_VISIBLE, Groups.TITLE},
                    Groups.DELETED + "=?", new String[]{"0"}, null);
            for (; cursor.moveToNext(); ) {
                try {
                    GroupInfo setting = new GroupInfo();
                    setting.id = cursor.getLong(0);
                    setting.visible = cursor.getInt(1) != 0;
                    setting.title = cursor.getString(2);
                    result.put(setting.id, setting);
                } catch (Exception e) {
                    Log.e("NewContactsRepository error fetching group: " + e);
                }
            }
        } catch (Exception e) {
            result.clear();
            Log.e("NewContactsRepository error fetching groups: " + e);
        }
        try {
            cursor.close();
        } catch (Exception e) {
            Log.w("NewContactsRepository error closing cursor: " + e);
        }
    }

    /**
     * Runs one RawContactsEntity query over non-deleted rows, the optional account/group clause
     * and the supported mime types, copies each row's value into its contact from allContactsById
     * and adds that contact's id to result.
     */
    private void loadContactsData(final Map allContactsById, final Set result,
                                  final Set accountsFilter,
                                  final Set groupsFilter, final ContactFilter filter) {
        Log.v(String.format("NewContactsRepository fetching contacts data... filter: " + filter));
        final long t0 = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            new ContactSocialHelpers();
            // Adding a mime type here also needs a branch in the row loop below; otherwise its
            // rows only mark the contact visible without adding any value.
            final ArrayList supportedMimeTypes = new ArrayList();
            supportedMimeTypes.add(Phone.CONTENT_ITEM_TYPE);
            supportedMimeTypes.add("vnd.android.cursor.item/my.cybelix.custom.personal");
            supportedMimeTypes.add(Im.CONTENT_ITEM_TYPE);

            final ArrayList projection = new ArrayList(10);
            projection.add(Data._ID); // 0
            projection.add(Data.CONTACT_ID); // 1
            projection.add(RawContactsEntity.DATA_ID); // 2
            projection.add(Data.MIMETYPE); // 3
            projection.add(Data.DATA2); // 4
            projection.add(Data.DATA1); // 5
            projection.add(Im.PROTOCOL); // 6
            final String[] strProjection = (String[]) projection
                    .toArray(new String[projection.size()]);

            final StringBuffer selection = new StringBuffer(128);
            final ArrayList selectionArgs = new ArrayList(10);
            // selectionArgs must follow the order of the '?' marks: the DELETED value first, then
            // account and group values, then mime types, matching the append order below.
            selection.append(RawContacts.DELETED + "=?");
            selectionArgs.add("0");

            // E.g. one account "A" and one group 5 give "deleted=? AND (account_type=? OR data1=?)
            // AND (mimetype=? OR mimetype=? OR mimetype=?)" with args "0", "A", "5" and the three
            // mime types.
            appendAccountSelection(accountsFilter, groupsFilter, selection, selectionArgs);
            appendMimeTypeSelection(supportedMimeTypes, selection, selectionArgs);

            if (filter != null) {
                // The filter adds no clause of its own, so no empty " AND ()" is put around it.
                filter.reset();
            }

            final String[] strSelectionArgs = (String[]) selectionArgs
                    .toArray(new String[selectionArgs.size()]);
            Log.v(String.format("NewContactsRepository selection:%s", selection));
            Log.v(String.format("NewContactsRepository selectionArgs:%s",
                    Arrays.toString(strSelectionArgs)));

            // Execute selection
            long t1 = System.currentTimeMillis();
            cursor = resolver.query(RawContactsEntity.CONTENT_URI, strProjection,
                    selection.toString(),
                    strSelectionArgs, null);
            Log.v(String.format("NewContactsRepository fetching contacts data query: %d ms",
                    (System.currentTimeMillis() - t1)));
            int col_contact_id = cursor.getColumnIndex(Data.CONTACT_ID);
            int col_mimetype = cursor.getColumnIndex(Data.MIMETYPE);
            // Phone.NUMBER and Im.DATA are both the data1 column, and Phone.TYPE is data2 like the
            // personal login, so these indexes reuse projection positions 5 and 4, with
            // Im.PROTOCOL at 6.
            int col_personal = cursor.getColumnIndex(Data.DATA2);
            int col_phone = cursor.getColumnIndex(Phone.NUMBER);
            int col_phone_type = cursor.getColumnIndex(Phone.TYPE);
            int col_im_protocol = cursor.getColumnIndex(Im.PROTOCOL);
            int col_im_handle = cursor.getColumnIndex(Im.DATA);

            // Parse cursor
            while (cursor.moveToNext()) {
                // Rows whose contact was not loaded by loadAllContacts are skipped and never mark
                // a contact visible.
                Long contactId = cursor.getLong(col_contact_id);
                SipContact contact = (SipContact) allContactsById.get(contactId);
                if (contact == null) {
                    Log.w("NewContactsRepository contact not found for raw contact!");
                    continue;
                }
                String mime = cursor.getString(col_mimetype);
                if ("vnd.android.cursor.item/my.cybelix.custom.personal".equals(mime)) {
                    String login = cursor.getString(col_personal);
                    if (!StringUtils.isEmpty(login)) {
                        // An empty login is not added, but the row still marks the contact visible
                        // below.
                        SipContact.populate(contact, login, 1);
                    }
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    String number = cursor.getString(col_phone);
                    if (number != null) {
                        // keep only digits and '+'
                        number = number.replaceAll("[^0-9+]", "");
                    }
                    // Unsupported native types give -1 and are still passed to populate, unlike
                    // the IM branch, which checks for -1.
                    int type = mapPhoneType(cursor.getInt(col_phone_type));
                    SipContact.populate(contact, number, type);
                } else if (Im.CONTENT_ITEM_TYPE.equals(mime)) {
                    final int protocol = cursor.getInt(col_im_protocol);
                    // Only Jabber handles are taken, so mapImType here yields 7.
                    if (Im.PROTOCOL_JABBER == protocol) {
                        final String number = cursor.getString(col_im_handle);
                        final int phoneType = mapImType(protocol);
                        if (phoneType != -1) {
                            SipContact.populate(contact, number, phoneType);
                        }
                    }
                }

                // Every row that reaches this point marks its contact visible, whatever its mime
                // type or value.
                result.add(contactId);
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.w("NewContactsRepository closing cursor error: " + e);
                }
            }
        }
        long timeCost = System.currentTimeMillis() - t0;
        Log.v(String.format("NewContactsRepository fetched contacts data count:%d time:%d (ms)",
                result.size(), timeCost));
    }

    /**
     * Adds one OR-ed mimetype=? term per entry, in list order, with the same entries appended to
     * selectionArgs; e.g. two types give " AND (mimetype=? OR mimetype=?)", and an empty list adds
     * nothing.
     */
    private static void appendMimeTypeSelection(ArrayList mimeTypes, StringBuffer selection,
                                                ArrayList selectionArgs) {
        if (mimeTypes.size() > 0) {
            selection.append(" AND (");
            // whereAnd is empty before the first term and " OR " after it, so no separator leads
            // the group.
            String whereAnd = "";
            for (Iterator it = mimeTypes.iterator(); it.hasNext(); ) {
                String mimeType = (String) it.next();
                selection.append(whereAnd);
                selection.append(Data.MIMETYPE + "=?");
                selectionArgs.add(mimeType);
                whereAnd = " OR ";
            }
            selection.append(")");
        }
    }

    /**
     * Account and group terms share one OR group, so a row passes when its account_type equals any
     * description or its data1 equals any group id; nothing is added when both sets are null or
     * empty.
     */
    private static void appendAccountSelection(final Set accountsFilter,
                                               final Set groupsFilter,
                                               final StringBuffer selection,
                                               final ArrayList selectionArgs) {
        //
        // building query like this:
        // " AND (account_type=? OR ... OR data1=? OR ...) "
        // with one account_type per account and one data1 (group row id) per group.
        //
        if ((accountsFilter != null && accountsFilter.size() > 0)
                || (groupsFilter != null && groupsFilter.size() > 0)) {
            // whereAnd carries over from the account loop, so the first group term still gets " OR
            // "; e.g. {"A"} and {5, 9} give "(account_type=? OR data1=? OR data1=?)" with args
            // "A", "5", "9". Each term is appended together with its argument, so set iteration
            // order never misaligns them.
            String whereAnd = "";
            selection.append(" AND (");
            if (accountsFilter != null) {
                for (Iterator it = accountsFilter.iterator(); it.hasNext(); ) {
                    String accountDescription = (String) it.next();
                    selection.append(whereAnd);
                    selection.append(RawContacts.ACCOUNT_TYPE + "=?");
                    selectionArgs.add(accountDescription);
                    whereAnd = " OR ";
                }
            }
            if (groupsFilter != null) {
                for (Iterator it = groupsFilter.iterator(); it.hasNext(); ) {
                    final Long groupId = (Long) it.next();
                    selection.append(whereAnd);
                    selection.append(GroupMembership.GROUP_ROW_ID + "=?");
                    selectionArgs.add(String.valueOf(groupId));
                    whereAnd = " OR ";
                }
            }
            selection.append(")");
        }
    }

    /**
     * The list and the id map hold the same SipContact objects, so values added later through the
     * map appear in the list fetchContacts returns.
     */
    private void loadAllContacts(List allContacts, HashMap allContactsById) {
        Log.v("NewContactsRepository fetching all contacts...");
        final long t0 = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            cursor = resolver.query(Contacts.CONTENT_URI,
                    new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY},
                    null, null, Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC");
            for (; cursor.moveToNext(); ) {
                try {
                    SipContact contact = new SipContact();
                    contact.setId(cursor.getLong(0));
                    contact.setName(cursor.getString(1));
                    // The lookup key is stored as the contact's number.
                    contact.setNumber(cursor.getString(2));
                    allContacts.add(contact);
                    allContactsById.put(contact.getId(), contact);
                } catch (Exception e) {
                    Log.e("NewContactsRepository error fetching contact: " + e);
                }
            }
        } catch (Exception e) {
            // A failed query or walk clears both collections, so fetchContacts then returns an
            // empty list.
            allContacts.clear();
            allContactsById.clear();
            Log.e("NewContactsRepository error fetching contacts: " + e);
        }
        try {
            cursor.close();
        } catch (Exception e) {
            Log.w("NewContactsRepository error closing cursor: " + e);
        }
        Log.v("NewContactsRepository fetched all contacts... (ms): " +
                (System.currentTimeMillis() - t0));
    }

    /**
     * Fills result with every contact sorted by display name and keyed both by id and by lookup
     * key, then adds phone numbers and finally Jabber handles.
     */
    @Override
    final protected void loadContacts(ContactsResult result) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(Contacts.CONTENT_URI, new String[]{
                            Contacts._ID,
                            Contacts.DISPLAY_NAME,
                            Contacts.LOOKUP_KEY,
                    }, null, null, Contacts.DISPLAY_NAME + " ASC"
            );
            // Capacities of twice the row count keep the maps below the 0.75 load factor; e.g. 500
            // contacts give an initial capacity of 1000, so filling them needs no resize.
            result.contactsById = new HashMap(cursor.getCount() * 2);
            result.contactsByNumber = new HashMap(cursor.getCount() * 2);
            int capacity = cursor.getCount();
            result.contacts = new ArrayList(capacity);
            for (; cursor.moveToNext(); ) {
                Contact contact = new SipContact();
                ((SipContact) contact).setId(cursor.getLong(0));
                ((SipContact) contact).setName(cursor.getString(1));
                String number = cursor.getString(2);
                result.contacts.add(contact);
                // contactsByNumber is keyed by LOOKUP_KEY; a repeated key keeps only the last
                // contact.
                result.contactsByNumber.put(number, contact);
                result.contactsById.put(contact.getId(), contact);
            }
            cursor.close();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            cursor = resolver.query(Phone.CONTENT_URI, new String[]{
                            Phone.CONTACT_ID,
                            Phone.NUMBER,
                            Phone.TYPE,
                    }, null, null,
                    Phone.CONTACT_ID + ", " + Phone.TYPE
            );
            Contact currentContact = null;
            for (; cursor.moveToNext(); ) {
                long contactId = cursor.getLong(0);
                // Rows are ordered by contact id, so each contact's phones are adjacent and the
                // map is looked up once per run; ids missing from contactsById are skipped.
                if (currentContact == null || currentContact.getId() != contactId) {
                    currentContact = (Contact) result.contactsById.get(contactId);
                }
                if (currentContact != null) {
                    int nativePhoneType = cursor.getInt(2);
                    String number = cursor.getString(1);
                    int phoneType = mapPhoneType(nativePhoneType);
                    // Unsupported native types reach populate as -1.
                    SipContact.populate((SipContact) currentContact, number, phoneType);
                }
            }
        } finally {
            cursor.close();
        }
        // loadImHandles catches its own exceptions, so a failure there leaves the contacts and
        // phones already loaded in place.
        loadImHandles(result);
    }

    /**
     * Adds each Jabber handle from the Data table to its contact in result.contactsById, with the
     * same one-lookup-per-run pattern as the phone loop; an exception is logged and the rows not
     * yet read are dropped.
     */
    private void loadImHandles(ContactsResult result) {
        Cursor cursor = null;
        try {
            final String[] projection = new String[]{Im.CONTACT_ID, Im.DATA,
                    Im.PROTOCOL};
            final String[] sel_args = new String[]{Im.CONTENT_ITEM_TYPE,
                    String.valueOf(Im.PROTOCOL_JABBER)};
            cursor = resolver.query(Data.CONTENT_URI, projection,
                    Data.MIMETYPE + " = ? AND " + Im.PROTOCOL + " = ?",
                    sel_args, Im.CONTACT_ID + ", " + Im.PROTOCOL);
            Contact currentContact = null;
            while (cursor.moveToNext()) {
                long contactId = cursor.getLong(0);
                if (currentContact == null || currentContact.getId() != contactId) {
                    currentContact = (Contact) result.contactsById.get(contactId);
                }
                if (currentContact != null) {
                    final String number = cursor.getString(1);
                    final int phoneType = mapImType(cursor.getInt(2));
                    if (phoneType != -1) {
                        SipContact.populate((SipContact) currentContact, number,
                                phoneType);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Jabber maps to app type 7; every other protocol gives -1.
     */
    private static int mapImType(int nativeImType) {
        int mappedType = -1;
        switch (nativeImType) {
            case Im.PROTOCOL_JABBER:
                mappedType = 7;
                break;
        }
        return mappedType;
    }

    @Override
    final public long getOwnContactId() {
        // Returns the id of the last row in the provider's default order, or -1 when there is none.
        final Cursor cursor = resolver.query(Contacts.CONTENT_URI, new String[]{Contacts._ID},
                null, null, null);
        try {
            if (!cursor.moveToLast()) {
                return -1L;
            }
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    @Override
    final public boolean deleteContact(Contact contact) {
        // Deletes every raw contact linked to this aggregate id across all accounts; true when at
        // least one row was removed.
        int count = resolver
                .delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + "=?",
                        new String[]{String.valueOf(contact.getId())});
        Log.v(String.format("Contact %s(%d) removed: %b", contact.getName(),
                contact.getId(), count > 0));
        return count > 0;
    }

    @Override
    public final boolean deleteContact(Contact contact, String accountType,
                                     String accountName) {
        Log
                .d(String.format(
                        "NewContactsRepository deleting contact from account:%s#%s",
                        accountName, accountType));

        // Only this contact's raw contacts in the given account type and name are removed, so raw
        // contacts in other accounts are left as they are.
        int count = resolver
                .delete(RawContacts.CONTENT_URI,
                        String.format("%s=? AND %s=? AND %s=?",
                                RawContacts.CONTACT_ID,
                                RawContacts.ACCOUNT_TYPE,
                                RawContacts.ACCOUNT_NAME),
                        new String[]{String.valueOf(contact.getId()),
                                accountType, accountName});

        Log.v(String.format("Contact %s(%d) removed: %b", contact.getName(),
                contact.getId(), count > 0));

        return count > 0;
    }

    @Override
    public final String lookupName(String action) {
        final String name;
        // Maps the app's action keys to ContactsContract insert-intent extra names; any other
        // value, including null, throws IllegalArgumentException.
        if ("intent_insert_name".equals(action)) {
            name = Insert.NAME;
        } else if ("intent_insert_phone".equals(action)) {
            name = Insert.PHONE;
        } else if ("intent_insert_im_protocol".equals(action)) {
            name = Insert.IM_PROTOCOL;
        } else if ("intent_insert_im_handle".equals(action)) {
            name = Insert.IM_HANDLE;
        } else {
            throw new IllegalArgumentException();
        }
        return name;
    }

    @Override
    protected final void onContactsChanged() {
        // Photos are cached by contact id alone, so any change empties the cache and later
        // loadPhoto calls decode again through photoSource.
        photoCache.clear();
        super.onContactsChanged();
    }


}
