/*
 * Builds the set from a provider query, then turns all of its entities' changes into one operation
 * list for a single batch. The set is parcelled as a count followed by each entity in list order,
 * and it is rebuilt in that same order.
 */
package my.cybelix.contacts.edit;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;

import java.util.ArrayList;

/**
 * The raw contacts of one aggregate contact being edited, one {@link EntityDelta} each.
 */
public class EntitySet extends ArrayList<EntityDelta> implements Parcelable {

    public static EntitySet fromSingle(EntityDelta delta) {
        final EntitySet set = new EntitySet();
        set.add(delta);
        return set;
    }

    /**
     * Reads the raw contacts matching selection, with their data rows, from
     * {@link RawContactsEntity#CONTENT_URI}, and each one's ringtone.
     */
    public static EntitySet fromQuery(ContentResolver resolver, String selection, String[] selectionArgs) {
        final EntitySet set = new EntitySet();
        // The entity iterator groups the joined rows of one cursor into one Entity per raw
        // contact, and closing it in the finally block also closes that cursor.
        final EntityIterator iterator = RawContacts.newEntityIterator(
                resolver.query(RawContactsEntity.CONTENT_URI, null, selection, selectionArgs, null));
        try {
            while (iterator.hasNext()) {
                final Entity entity = iterator.next();
                // the entity iterator leaves out the raw contact's ringtone, which the editor shows
                final Cursor raw = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts.CUSTOM_RINGTONE},
                        RawContacts._ID + "=?", new String[]{entity.getEntityValues().getAsString(RawContacts._ID)}, null);
                // When no row matches, the raw contact's values get no CUSTOM_RINGTONE key.
                if (raw.moveToFirst()) entity.getEntityValues().put(RawContacts.CUSTOM_RINGTONE, raw.getString(0));
                raw.close();
                set.add(EntityDelta.fromBefore(entity));
            }
        } finally {
            iterator.close();
        }
        return set;
    }

    /**
     * Operations that write all changes of the set, for {@link ContentResolver#applyBatch}.
     */
    public final ArrayList<ContentProviderOperation> buildDiff() {
        final ArrayList<ContentProviderOperation> diff = new ArrayList<ContentProviderOperation>();
        // Entities are written in list order, and each one reads diff.size() before adding, so its
        // back references point at its own insert. For example, if the first entity adds three
        // operations, a new second raw contact is operation 3 and its data rows refer to index 3.
        for (EntityDelta entity : this) {
            entity.buildDiff(diff);
        }
        return diff;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count comes first so that createFromParcel knows how many entities to read.
        dest.writeInt(size());
        for (EntityDelta entity : this) {
            entity.writeToParcel(dest, flags);
        }
    }

    public static final Parcelable.Creator<EntitySet> CREATOR = new Parcelable.Creator<EntitySet>() {
        public EntitySet createFromParcel(Parcel in) {
            final EntitySet set = new EntitySet();
            final int size = in.readInt();
            for (int i = 0; i < size; i++) {
                set.add(EntityDelta.CREATOR.createFromParcel(in));
            }
            return set;
        }

        public EntitySet[] newArray(int size) {
            return new EntitySet[size];
        }
    };
}
