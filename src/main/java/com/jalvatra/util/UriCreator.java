/*
 * Parcel creator for Uri that hands off to a subclass's own CREATOR when the parcel starts with
 * that subclass's name, and otherwise reads a plain Uri.
 */
package com.jalvatra.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class UriCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(final Parcel in) {
        final Uri uri = createByClassName(in);
        return uri != null ? uri : new Uri(in);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new Uri[size];
    }

    // Peeks at a leading class name and delegates to that class's CREATOR.
    private static Uri createByClassName(final Parcel in) {
        // The position is restored after the peek, so the next reader starts at the class name or,
        // for a plain Uri, at the user field.
        final int pos = in.dataPosition();
        final String className = in.readString();
        in.setDataPosition(pos);
        try {
            // Loads the class without initializing it. Any failure, including a null or unknown
            // name or a class outside Uri, yields null and the plain-Uri fallback.
            final Class cls = Class.forName(className, false, Uri.class.getClassLoader());
            if (!Uri.class.isAssignableFrom(cls)) {
                return null;
            }
            final Field f = cls.getField("CREATOR");
            final Class i = Parcelable.Creator.class;
            final Method m = i.getMethod("createFromParcel", Parcel.class);
            return (Uri) m.invoke(f.get(f), in);
        } catch (Exception e) {
            Log.w("Creating URI from parcel by class name failed: " + e);
            return null;
        }
    }

}
