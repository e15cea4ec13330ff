/*
 * Rebuilds an UnknownUri from a parcel positioned at its class name, which the UnknownUri
 * constructor reads and discards.
 */
package com.jalvatra.util;

import android.os.Parcel;
import android.os.Parcelable;

final class UnknownUriCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(final Parcel in) {
        return new UnknownUri(in);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new UnknownUri[size];
    }

}
