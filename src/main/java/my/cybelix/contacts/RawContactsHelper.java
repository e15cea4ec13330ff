/*
 * Looks up a raw contact belonging to an aggregated contact in ContactsContract. findRawContact
 * filters raw contacts by contact id and, when a label is given, also by account type and account
 * name taken from the label's primary and secondary text. It returns the first row's id wrapped in
 * a RawContact, and any failure is logged and yields null.
 */
package my.cybelix.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.jalvatra.contacts.ContactLabel;
import com.jalvatra.util.Log;

public final class RawContactsHelper {

    private Context context;

    public RawContactsHelper(Context context) {
        this.context = context;
    }

    public final RawContact findRawContact(final long id, final ContactLabel label) {
        Cursor c = null;

        RawContact contact = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            StringBuffer whereClause = new StringBuffer(128);
            whereClause.append(RawContacts.CONTACT_ID + "=?");
            // The selection and the argument array grow together: one bound value without a label,
            // three with one.
            if (label != null) {
                whereClause.append(" AND ").append(RawContacts.ACCOUNT_TYPE + "=?");
                whereClause.append(" AND ").append(RawContacts.ACCOUNT_NAME + "=?");
            }
            String where = whereClause.toString();
            String[] args = new String[label != null ? 3 : 1];
            args[0] = String.valueOf(id);
            if (label != null) {
                args[1] = label.getPrimaryText();
                args[2] = label.getSecondaryText();
            }

            c = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID}, where,
                    args, null);
            // Only the first matching row is used; when there is none, null is returned.
            if (c.moveToNext()) {
                try {
                    contact = new RawContact();
                    contact.id = c.getLong(0);
                } catch (Exception ex) {
                    Log.e("NewContactsRepository error fetching contact: " + ex);
                }
            }
        } catch (Exception ex) {
            Log.e("RawContactsHelper error fetching contact: " + ex);
        } finally {
            // If the query itself throws, c stays null, and the exception raised by the close
            // attempt is caught here and logged as a warning.
            try {
                c.close();
            } catch (Exception ex) {
                Log.w("RawContactsHelper error closing cursor: " + ex);
            }
        }
        return contact;
    }

}
