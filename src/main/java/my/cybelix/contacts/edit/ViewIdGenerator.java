package my.cybelix.contacts.edit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Gives the editor's field views ids that stay the same for the same raw contact, kind, row and
 * field. It is kept in the saved instance state, so rebuilt editors get their old ids back and
 * the framework restores their view state.
 */
public final class ViewIdGenerator implements Parcelable {
    private static final int FIRST_ID = 1;

    private int nextId = FIRST_ID;
    private final HashMap<String, Integer> ids = new HashMap<String, Integer>();

    public ViewIdGenerator() {
    }

    public final synchronized int getId(long rawContactId, String mimeType, long dataId, int field) {
        final String key = rawContactId + "/" + mimeType + "/" + dataId + "/" + field;
        Integer id = this.ids.get(key);
        if (id == null) {
            id = this.nextId++;
            this.ids.put(key, id);
        }
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.nextId);
        dest.writeInt(this.ids.size());
        for (java.util.Map.Entry<String, Integer> entry : this.ids.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeInt(entry.getValue());
        }
    }

    public static final Parcelable.Creator<ViewIdGenerator> CREATOR = new Parcelable.Creator<ViewIdGenerator>() {
        public ViewIdGenerator createFromParcel(Parcel in) {
            final ViewIdGenerator generator = new ViewIdGenerator();
            generator.nextId = in.readInt();
            final int count = in.readInt();
            for (int i = 0; i < count; i++) {
                final String key = in.readString();
                generator.ids.put(key, in.readInt());
            }
            return generator;
        }

        public ViewIdGenerator[] newArray(int size) {
            return new ViewIdGenerator[size];
        }
    };
}
