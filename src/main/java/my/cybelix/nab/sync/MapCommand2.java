package my.cybelix.nab.sync;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import my.cybelix.nab.location.LocationPair;

/**
 * **Map**
 * <br><br>Sent from the client to the server to specify mappings of locally known identifiers to server known identifiers.
 */
@SuppressWarnings("WeakerAccess") public final class MapCommand2 extends Command {
    /**
     * Represents **Source** and **Target**
     */
    private LocationPair mapping;
    /**
     * Represents **MapItem**, one per mapping. Source and target can be omitted
     */
    private List items = new ArrayList(10);

    /**
     * Creates command
     */
    MapCommand2(final CommandSink sink) {
        super("Map", sink);
    }

    /**
     * Status can't be sent for this command
     */
    @Override public final Status createStatus(final CommandSink sink) {
        // Returning null means no status is ever built for a Map.
        return null;
    }

    /**
     * Command is not accepted by client
     */
    @Override public final void accept(final CommandVisitor visitor, final SyncRequest request, final DataStore store) {
        // Map only goes from client to server, so one arriving here is just logged and nothing
        // else changes.
        Log.w("Nab Map command received from server?");
    }

    public final void setMapping(final LocationPair mapping) {
        this.mapping = mapping;
    }

    public final LocationPair getMapping() {
        return mapping;
    }

    /**
     * Adds mapping item
     */
    public final void addMapItem(final MapItem item) {
        items.add(item);
    }

    /**
     * Used on client side to create request to server.
     * <br>Result contains
     * <br>**Source** with target URI and **Target** with source URI of the mapping
     * <br>Multiple **MapItem**s with **Source**, containing source reference and **Target**, containing target reference
     */
    @Override public final Element toXml(final SyncMlDocument doc) {
        final Element root = super.toXml(doc);

        // Source is written with the mapping's target URI and Target with its source URI, the
        // reverse of LocationPair's naming. Without a mapping, neither element is written.
        if (mapping != null) {
            Element locationElement = doc.createElement("Source");
            root.appendChild(locationElement);

            Element ref = doc.createElement("LocURI");
            locationElement.appendChild(ref);
            ref.setTextContent(mapping.getTargetUri());

            locationElement = doc.createElement("Target");
            root.appendChild(locationElement);

            ref = doc.createElement("LocURI");
            locationElement.appendChild(ref);
            ref.setTextContent(mapping.getSourceUri());
        }

        // The list is raw and each entry is cast to MapItem. Only addMapItem fills it, so the cast
        // holds.
        for (Iterator i = items.iterator(); i.hasNext();) {
            MapItem item = (MapItem) i.next();
            Element mapItem = doc.createElement("MapItem");
            root.appendChild(mapItem);
            Element source;

            // A missing reference is only logged. The MapItem element is still written, just
            // without that child, so an item with both refs null becomes an empty MapItem.
            if (item.getTargetUri() != null) {
                source = doc.createElement("Source");
                mapItem.appendChild(source);
                Element sourceRef = doc.createElement("LocURI");
                source.appendChild(sourceRef);
                sourceRef.setTextContent(item.getTargetUri());
            } else {
                Log.w("Nab no SourceRef defined in add status");
            }

            final String targetRef = item.getSourceUri();

            if (targetRef != null) {
                source = doc.createElement("Target");
                mapItem.appendChild(source);
                Element targetElement = doc.createElement("LocURI");
                source.appendChild(targetElement);
                targetElement.setTextContent(targetRef);
            } else {
                Log.w("Nab no TargetRef defined in add status");
            }
        }

        return root;
    }
}
