package my.cybelix.nab;

import com.jalvatra.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import my.cybelix.nab.location.LocationPair;

/**
 * Stores overall information about anchors for all opened dbPaths.
 * This should work as follows: <br/>
 * 1. Server provides anchor/nextAnchor for given dbPath<br/>
 * 2. These values stored until commit places it to provider<br/>
 */
public final class SessionStorage {
    private final HashMap lastAnchors;
    private final HashMap nextAnchors;

    public SessionStorage() {
        lastAnchors = new HashMap();
        nextAnchors = new HashMap();
    }

    public final synchronized void setNextAnchor(LocationPair item, String nextAnchor) {
        Log.v(String.format("Nab set in session storage %s nextAnchor: %s", item, nextAnchor));
        nextAnchors.put(item, nextAnchor);
    }


    public final synchronized String getNextAnchor(LocationPair item) {
        return (String)nextAnchors.get(item);
    }


    public final synchronized void setLastAnchor(LocationPair item, String lastAnchor) {
        Log.v(String.format("Nab set in session storage %s lastAnchor: %s", item, lastAnchor));
        lastAnchors.put(item, lastAnchor);
    }


    public final synchronized Set getKeys() { return Collections.unmodifiableSet(new HashSet(nextAnchors.keySet())); }
}
