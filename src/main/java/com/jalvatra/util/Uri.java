/*
 * Address value split into a lowercased user and host plus path and params, with cached string
 * forms, parsing, a pool per subclass and Parcel support. parse offers the text to each UriParser
 * in turn and falls back to UnknownUri. The public constructor, parseInto and readFields all go
 * through setComponents, which clears the caches so the getters rebuild them.
 */
package com.jalvatra.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvatra.sip.TelUriParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.cybelix.sip.TelUriFactory;
import my.cybelix.util.StringUtils;

import org.apache.http.ParseException;

public class Uri implements Parcelable {

    /**
     * Maps each concrete class to its queue of returned instances. Every access holds this map's
     * lock.
     */
    private static final Map POOLS = new HashMap();
    private static final UriParser[] PARSERS = new UriParser[] {
        new TelUriFactory(),
        new TelUriParser(),
    };
    /**
     * The four parts are never null, because setComponents turns null into an empty string.
     */
    private String user = "";
    private String host = "";
    private String path = "";
    private String params = "";
    private String address;
    private String uriString;

    protected Uri() {}

    protected Uri(final Parcel in) {
        readFields(in);
    }

    public Uri(final String user, final String host, final String path, final String params) {
        setComponents(user, host, path, params);
    }

    public final String getUser() {
        return user;
    }

    public final String getHost() {
        return host;
    }

    protected final String getPath() {
        return path;
    }

    public String getScheme() {
        return "";
    }

    public final String getParams() {
        return params;
    }

    protected final void setComponents(
            final String user,
            final String host,
            final String path,
            final String params) {
        // Lowercasing user and host makes equals and hashCode ignore their case; path and params
        // keep their case.
        this.user = user != null ? user.toLowerCase() : "";
        this.host = host != null ? host.toLowerCase() : "";
        this.path = path != null ? path : "";
        this.params = params != null ? params : "";
        this.uriString = null;
        this.address = null;
    }

    /**
     * Builds uriString as user@host followed by params, or as the user alone when host is empty,
     * then builds address as scheme, colon and uriString. Example: user bob, host srv and params
     * ;x give bob@srv;x, and with the base empty scheme the result is :bob@srv;x. The path takes
     * no part.
     */
    private void computeStrings() {
        if (uriString == null) {
            if (!StringUtils.isEmpty(host)) {
                uriString = String.format("%s@%s%s", user, host, params);
            } else {
                uriString = user;
            }
        }
        if (address == null) {
            address = String.format("%s:%s", getScheme(), uriString);
        }
    }

    /**
     * Returns the scheme-prefixed string; getAddress returns the same string without the scheme.
     */
    public String getUri() {
        computeStrings();
        return address;
    }

    public String getAddress() {
        computeStrings();
        return uriString;
    }

    public String getUriString() {
        return getUri();
    }

    public String getDisplayUri() {
        return getUriString();
    }

    public String getDisplayAddress() {
        return getAddress();
    }

    /**
     * A URI parsed from bob alone gets only a user, so it is invalid here.
     */
    public boolean isValid() {
        return !StringUtils.isBlank(user) && !StringUtils.isBlank(host);
    }

    @Override
    public String toString() {
        return getUri();
    }

    /**
     * Returns null when the class has no pool or its pool is empty. A pooled object still has the
     * parts it had when it was returned.
     */
    protected static Uri takeFromPool(final Class cls) {
        synchronized (POOLS) {
            final Queue pool = (Queue) POOLS.get(cls);
            return pool != null ? (Uri) pool.poll() : null;
        }
    }

    /**
     * The 20-slot queue is created on first use, and offer drops the object when the queue is
     * full.
     */
    public final void returnToPool() {
        final Class cls = getClass();
        synchronized (POOLS) {
            Queue pool = (Queue) POOLS.get(cls);
            if (pool == null) {
                pool = new ArrayBlockingQueue(20);
                POOLS.put(cls, pool);
            }
            pool.offer(this);
        }
    }

    @Override
    public boolean equals(final Object target) {
        boolean result = false;
        if (target != null) {
            if (target == this) {
                result = true;
            } else if (target.getClass() == getClass()) {
                final Uri uri = (Uri) target;
                if (uri.getScheme().equals(getScheme()) &&
                    uri.user.equals(user) &&
                    uri.host.equals(host) &&
                    uri.path.equals(path) &&
                    uri.params.equals(params)) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashing only the user stays consistent with equals, since equal objects share the user.
        return user.hashCode();
    }

    /**
     * The scheme is matched but not stored, and params become empty. Example: sip:bob@srv gives
     * user bob and host srv, while bob alone becomes the user with an empty host. Text with no
     * non-space character throws ParseException.
     */
    public static Uri parseInto(final String address, final Uri uri) {
        final String expr = "(?:(\\S+):|)(?:(\\S+)@|)(\\S+)";
        final Matcher m = Pattern.compile(expr).matcher(address);
        if (!m.find()) {
            throw new ParseException();
        }
        if (m.group(1) == null && m.group(2) == null) {
            uri.setComponents(m.group(0), null, null, "");
        } else {
            uri.setComponents(m.group(2), m.group(3), null, "");
        }
        return uri;
    }

    public static Uri parse(final String address) {

        if (address == null) {
            return null;
        }

        // The first parser that returns a non-null result wins. A parser that throws is logged and
        // the next one is tried.
        for (UriParser parser : PARSERS) {
            try {
                final Uri uri = parser.parse(address);
                if (uri != null) {
                    return uri;
                }
            } catch (Exception e) {
                Log.e(String.format("Error while executing parse on %s : %s", parser, e));
            }
        }
        Log.w("Could not parse uri: " + address);
        return new UnknownUri(address);
    }

    public static final Parcelable.Creator CREATOR = new UriCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        writeFields(out);
    }

    /**
     * Writes the parts in the order readFields reads them back; UnknownUri writes its class name
     * before calling this.
     */
    public void writeFields(final Parcel out) {
        out.writeString(user);
        out.writeString(host);
        out.writeString(path);
        out.writeString(params);
    }

    protected void readFields(final Parcel in) {
        setComponents(
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString());
    }

    public boolean isSecure() {
        return false;
    }

}
