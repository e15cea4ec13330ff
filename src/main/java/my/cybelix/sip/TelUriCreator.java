/*
 * Parcelable creator that rebuilds a TelUri from a Parcel and allocates TelUri arrays of the
 * requested size.
 */
package my.cybelix.sip;

import android.os.Parcel;
import android.os.Parcelable;

final class TelUriCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new TelUri(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new TelUri[size];
    }
}
