/*
 * Fallback Uri for input no parser accepted: the lowercased input is kept as the user, all five
 * address getters return it, and isValid is always false. Its parcel form puts the class name
 * before the fields, so UriCreator can route it here.
 */
package com.jalvatra.util;

import android.os.Parcel;
import android.os.Parcelable;

public class UnknownUri extends Uri {

    /**
     * Host, path and params end up empty, and setComponents lowercases the user.
     */
    protected UnknownUri(final String user) {
        super(user, null, null, null);
    }

    protected UnknownUri(final Parcel in) {
        super(in);
    }

    @Override
    public final String getScheme() {
        return "unknown";
    }

    @Override
    public final String getUri() {
        return getUser();
    }

    @Override
    public final String getAddress() {
        return getUser();
    }

    @Override
    public final String getUriString() {
        return getUser();
    }

    @Override
    public final String getDisplayUri() {
        return getUser();
    }

    @Override
    public final String getDisplayAddress() {
        return getUser();
    }

    @Override
    public final boolean isValid() {
        return false;
    }

    public static final Parcelable.Creator CREATOR = new UnknownUriCreator();

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // the class name lets UriCreator pick this class's CREATOR
        out.writeString(getClass().getName());
        super.writeFields(out);
    }

    @Override
    public final void writeFields(final Parcel out) {
        super.writeFields(out);
    }

    @Override
    protected final void readFields(final Parcel in) {
        // Discards the class name written by writeToParcel. Uri(Parcel) calls this override, so
        // the UnknownUri constructor skips the name before reading the four fields.
        in.readString();
        super.readFields(in);
    }

}
