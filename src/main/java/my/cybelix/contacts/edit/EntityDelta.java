package my.cybelix.contacts.edit;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Entity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One raw contact being edited: the raw contact row and its data rows, each as a
 * {@link ValuesDelta} holding the values read from the provider and the changes made since.
 */
public class EntityDelta implements Parcelable {

    private ValuesDelta values;
    /** Data rows grouped by mimetype, in the order they were added. */
    private final HashMap<String, ArrayList<ValuesDelta>> entries = new HashMap<String, ArrayList<ValuesDelta>>();

    public EntityDelta(ValuesDelta values) {
        this.values = values;
    }

    /**
     * Builds the delta of a raw contact read from the provider; no changes are recorded yet.
     */
    public static EntityDelta fromBefore(Entity before) {
        final EntityDelta entity = new EntityDelta(ValuesDelta.fromBefore(before.getEntityValues()));
        for (Entity.NamedContentValues child : before.getSubValues()) {
            entity.addEntry(ValuesDelta.fromBefore(child.values));
        }
        return entity;
    }

    public final ValuesDelta getValues() {
        return this.values;
    }

    /**
     * Raw contact _ID, or the temporary negative id given to a raw contact not inserted yet.
     */
    public final Long getRawContactId() {
        return this.values.getAsLong(BaseColumns._ID);
    }

    public final ValuesDelta addEntry(ValuesDelta entry) {
        final String mimeType = entry.getMimetype();
        ArrayList<ValuesDelta> list = this.entries.get(mimeType);
        if (list == null) {
            list = new ArrayList<ValuesDelta>();
            this.entries.put(mimeType, list);
        }
        list.add(entry);
        return entry;
    }

    /**
     * Rows of the given mimetype, including those marked for deletion; null when there are none.
     */
    public final ArrayList<ValuesDelta> getMimeEntries(String mimeType) {
        return this.entries.get(mimeType);
    }

    /**
     * Number of rows of the given mimetype still visible (not marked for deletion).
     */
    public final int getMimeEntriesCount(String mimeType) {
        final ArrayList<ValuesDelta> list = this.entries.get(mimeType);
        int count = 0;
        if (list != null) {
            for (ValuesDelta entry : list) {
                if (entry.isVisible()) count++;
            }
        }
        return count;
    }

    /**
     * Appends the operations that write this raw contact's changes to diff. A new raw contact is
     * inserted first and its data rows refer back to that insert; a new or edited data row whose
     * data columns are all empty is not inserted, or is deleted when it exists, and a new raw
     * contact left without data rows is not inserted.
     */
    public final void buildDiff(ArrayList<ContentProviderOperation> diff) {
        final int firstIndex = diff.size();
        final boolean isInsert = this.values.isInsert();
        final Long rawContactId = getRawContactId();

        final ContentProviderOperation.Builder raw = this.values.buildDiff(RawContacts.CONTENT_URI);
        if (raw != null) {
            diff.add(raw.build());
        }
        if (this.values.isDelete()) {
            // deleting the raw contact deletes its data rows too
            return;
        }

        for (ArrayList<ValuesDelta> list : this.entries.values()) {
            for (ValuesDelta child : list) {
                if ((child.isInsert() || child.isUpdate()) && child.isDataEmpty()) {
                    if (child.isInsert()) continue;
                    child.markDeleted();
                }
                final ContentProviderOperation.Builder builder = child.buildDiff(Data.CONTENT_URI);
                if (builder == null) continue;
                if (child.isInsert()) {
                    if (isInsert) {
                        builder.withValueBackReference(Data.RAW_CONTACT_ID, firstIndex);
                    } else {
                        builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
                    }
                }
                diff.add(builder.build());
            }
        }
        if (isInsert && diff.size() == firstIndex + 1) {
            // a new raw contact without data is not saved
            diff.remove(firstIndex);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        this.values.writeToParcel(dest, flags);
        int count = 0;
        for (ArrayList<ValuesDelta> list : this.entries.values()) {
            count += list.size();
        }
        dest.writeInt(count);
        for (ArrayList<ValuesDelta> list : this.entries.values()) {
            for (ValuesDelta child : list) {
                child.writeToParcel(dest, flags);
            }
        }
    }

    public static final Parcelable.Creator<EntityDelta> CREATOR = new Parcelable.Creator<EntityDelta>() {
        public EntityDelta createFromParcel(Parcel in) {
            final EntityDelta entity = new EntityDelta(ValuesDelta.fromParcel(in));
            final int count = in.readInt();
            for (int i = 0; i < count; i++) {
                entity.addEntry(ValuesDelta.fromParcel(in));
            }
            return entity;
        }

        public EntityDelta[] newArray(int size) {
            return new EntityDelta[size];
        }
    };

    /**
     * One provider row: the values read from the provider (null for a row to insert) and the
     * values changed since (null for a row to delete).
     */
    public static class ValuesDelta implements Parcelable {
        /**
         * Temporary ids for rows not inserted yet. They count down from -2, so they never equal
         * -1, the editor's "no photo requester".
         */
        private static long nextInsertId = -2;

        private ContentValues before;
        private ContentValues after;

        private ValuesDelta(ContentValues before, ContentValues after) {
            this.before = before;
            this.after = after;
        }

        /**
         * A row to insert with the given values. It gets a temporary negative _ID, which is not
         * written to the provider.
         */
        public static ValuesDelta forInsert(ContentValues values) {
            final ContentValues after = new ContentValues(values);
            synchronized (ValuesDelta.class) {
                after.put(BaseColumns._ID, nextInsertId--);
            }
            return new ValuesDelta(null, after);
        }

        public static ValuesDelta fromBefore(ContentValues before) {
            return new ValuesDelta(before, new ContentValues());
        }

        static ValuesDelta fromParcel(Parcel in) {
            final ClassLoader loader = ValuesDelta.class.getClassLoader();
            final ContentValues before = in.readParcelable(loader);
            final ContentValues after = in.readParcelable(loader);
            return new ValuesDelta(before, after);
        }

        /**
         * False once the row is marked for deletion.
         */
        public final boolean isVisible() {
            return this.after != null;
        }

        public final boolean isInsert() {
            return this.before == null && this.after != null;
        }

        public final boolean isDelete() {
            return this.before != null && this.after == null;
        }

        public final boolean isUpdate() {
            return this.before != null && this.after != null && this.after.size() > 0;
        }

        public final void markDeleted() {
            this.after = null;
        }

        private ContentValues valuesFor(String key) {
            if (this.after != null && this.after.containsKey(key)) return this.after;
            return this.before != null ? this.before : this.after;
        }

        public final String getAsString(String key) {
            final ContentValues values = valuesFor(key);
            return values != null ? values.getAsString(key) : null;
        }

        public final Long getAsLong(String key) {
            final ContentValues values = valuesFor(key);
            return values != null ? values.getAsLong(key) : null;
        }

        public final byte[] getAsByteArray(String key) {
            final ContentValues values = valuesFor(key);
            return values != null ? values.getAsByteArray(key) : null;
        }

        public final String getMimetype() {
            return getAsString(Data.MIMETYPE);
        }

        /**
         * Records a change; a value equal to the one read from the provider drops the change.
         */
        public final void put(String key, String value) {
            if (this.after == null) this.after = new ContentValues();
            if (this.before != null && this.before.containsKey(key)
                    && equal(this.before.getAsString(key), value)) {
                this.after.remove(key);
            } else {
                this.after.put(key, value);
            }
        }

        public final void put(String key, int value) {
            if (this.after == null) this.after = new ContentValues();
            this.after.put(key, value);
        }

        public final void put(String key, byte[] value) {
            if (this.after == null) this.after = new ContentValues();
            this.after.put(key, value);
        }

        private static boolean equal(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }

        /**
         * True when none of the data columns (data1 to data15) holds a value, the TYPE (data2)
         * of a phone, email or IM row aside.
         */
        final boolean isDataEmpty() {
            final String mimeType = getMimetype();
            final boolean typed = Phone.CONTENT_ITEM_TYPE.equals(mimeType) || Email.CONTENT_ITEM_TYPE.equals(mimeType)
                    || Im.CONTENT_ITEM_TYPE.equals(mimeType);
            for (int i = 1; i <= 15; i++) {
                final String key = "data" + i;
                if (i == 2 && typed) continue;
                if (i == 15) {
                    final byte[] blob = getAsByteArray(key);
                    if (blob != null && blob.length > 0) return false;
                } else {
                    final String value = getAsString(key);
                    if (value != null && value.trim().length() > 0) return false;
                }
            }
            return true;
        }

        /**
         * The insert, update or delete of this row in the given table, or null when nothing
         * changed.
         */
        public final ContentProviderOperation.Builder buildDiff(Uri tableUri) {
            if (isInsert()) {
                final ContentValues values = new ContentValues(this.after);
                values.remove(BaseColumns._ID);
                return ContentProviderOperation.newInsert(tableUri).withValues(values);
            }
            final String[] idArgs = new String[]{String.valueOf(this.before.getAsLong(BaseColumns._ID))};
            if (isDelete()) {
                return ContentProviderOperation.newDelete(tableUri)
                        .withSelection(BaseColumns._ID + "=?", idArgs);
            }
            if (isUpdate()) {
                return ContentProviderOperation.newUpdate(tableUri)
                        .withSelection(BaseColumns._ID + "=?", idArgs)
                        .withValues(this.after);
            }
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.before, flags);
            dest.writeParcelable(this.after, flags);
        }

        public static final Parcelable.Creator<ValuesDelta> CREATOR = new Parcelable.Creator<ValuesDelta>() {
            public ValuesDelta createFromParcel(Parcel in) {
                return fromParcel(in);
            }

            public ValuesDelta[] newArray(int size) {
                return new ValuesDelta[size];
            }
        };
    }
}
