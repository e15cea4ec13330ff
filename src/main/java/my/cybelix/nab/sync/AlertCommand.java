/*
 * Alert command that opens a sync for one pair of locations. It holds a sync type, the source and
 * target URIs with optional names, and the last and next anchors. toXml writes them as an Alert
 * element with CmdID, Data and an Item holding Source, Target and Meta/Anchor, and parseXml reads
 * them back from a received Alert. Setters return the command so calls can be chained.
 * setSyncUriInfo must be called before toXml, because toXml reads the pair without a null check.
 * The command is answered by an AlertStatus.
 */
package my.cybelix.nab.sync;

import java.text.SimpleDateFormat;
import java.util.Date;

import my.cybelix.nab.location.LocationPair;

import org.w3c.dom.Element;

/**
 * Alert command carrying the sync type, the sync URIs and the anchors
 */

public final class AlertCommand extends Command {

    /**
     * Defaults to 200 until setSyncType or parseXml replaces it; toXml writes it as the Data text
     * of the alert.
     */
    private int syncType = 200;
    private LocationPair syncUriInfo;
    /**
     * Both anchors stay null until setAnchors or parseXml sets them; toXml leaves a null anchor
     * out of the Anchor element.
     */
    private String lastAnchor;
    private String nextAnchor;

    public AlertCommand(final CommandSink sink) {
        super("Alert", sink);
    }

    public final AlertCommand setSyncType(final int type) {
        syncType = type;
        return this;
    }

    public final int getSyncType() {
        return syncType;
    }

    public final AlertCommand setSyncUriInfo(final LocationPair syncUriInfo) {
        this.syncUriInfo = syncUriInfo;
        return this;
    }

    public final LocationPair getSyncUriInfo() {
        return syncUriInfo;
    }

    public final AlertCommand setAnchors(final String lastAnchor,
                                           final String nextAnchor) {
        this.lastAnchor = lastAnchor;
        this.nextAnchor = nextAnchor;
        return this;
    }

    public final String getLastAnchor() {
        return lastAnchor;
    }

    public final String getNextAnchor() {
        return nextAnchor;
    }

    public final Element toXml(final SyncMlDocument document) {
        // The base call registers the command with its sink, so CmdID already holds an assigned id
        // before the alert body is appended.
        final Element alert = super.toXml(document);
        final Element data = document.createElement("Data");
        alert.appendChild(data);
        data.setTextContent(String.valueOf(syncType));
        final Element itemElem = document.createElement("Item");
        alert.appendChild(itemElem);
        final Element source = document.createElement("Source");
        itemElem.appendChild(source);
        final Element sourceLocUri = document.createElement("LocURI");
        source.appendChild(sourceLocUri);
        sourceLocUri.setTextContent(syncUriInfo.getSourceUri());

        // optional
        final String sourceLocName = syncUriInfo.getSourceName();
        if (sourceLocName != null) {
            final Element sourceLocNameElem =
                        document.createElement("LocName");
            source.appendChild(sourceLocNameElem);
            sourceLocNameElem.setTextContent(sourceLocName);
        }

        final Element target = document.createElement("Target");
        itemElem.appendChild(target);
        final Element targetLocUri = document.createElement("LocURI");
        target.appendChild(targetLocUri);
        targetLocUri.setTextContent(syncUriInfo.getTargetUri());
        final String targetLocName = syncUriInfo.getTargetName();
        if (targetLocName != null) {
            final Element targetLocNameElem =
                                    document.createElement("LocName");
            target.appendChild(targetLocNameElem);
            targetLocNameElem.setTextContent(targetLocName);
        }
        final Element meta = document.createElement("Meta");
        itemElem.appendChild(meta);
        final Element anchorElem = document.createElement("Anchor");
        meta.appendChild(anchorElem);
        anchorElem.setAttribute("xmlns", "syncml:metinf");
        if (lastAnchor != null) {
            final Element last = document.createElement("Last");
            anchorElem.appendChild(last);
            last.setTextContent(lastAnchor);
        }
        if (nextAnchor != null) {
            final Element next = document.createElement("Next");
            next.setTextContent(nextAnchor);
            anchorElem.appendChild(next);
        }

        return alert;
    }

    /**
     * Current local time as 17 digits, from year down to milliseconds, so stamps from one clock
     * compare in time order as plain strings; a new formatter is built on each call.
     */
    public static String timestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    public final Status createStatus(final CommandSink sink) {
        return new AlertStatus(sink, this);
    }

    public final void parseXml(final SyncMlDocument document, final Element element)
                                                throws SyncMlException {

        super.parseXml(document, element);

        // If no Data element is found, this dereference throws NullPointerException, and
        // non-numeric text throws NumberFormatException; neither is wrapped in SyncMlException.
        syncType = Integer.parseInt(SyncMlDocument.getUniqueChild(element,
            "Data").getTextContent());

        final Element lastElem = SyncMlDocument.getUniqueChild(element, "Last");
        // An absent Last element yields the string "0" rather than null, unlike
        // AlertStatus.parseXml, which leaves its field null.
        lastAnchor = lastElem != null ? lastElem.getTextContent() : "0";

        final Element nextElem = SyncMlDocument.getUniqueChild(element, "Next");
        // Next has no fallback, so the element must be present for parsing to succeed.
        nextAnchor = nextElem.getTextContent();

        final Element target = SyncMlDocument.getUniqueChild(element, "Target");
        final Element targetLocUriElem = SyncMlDocument.getUniqueChild(target,
                                        "LocURI");
        final String targetLocUri = targetLocUriElem.getTextContent();

        final Element source = SyncMlDocument.getUniqueChild(element, "Source");
        final Element sourceLocUriElem = SyncMlDocument.getUniqueChild(source,
                                            "LocURI");
        final String sourceLocUri = sourceLocUriElem.getTextContent();

        // Only the two LocURI texts are kept; any LocName in the received alert is dropped.
        syncUriInfo = new LocationPair(sourceLocUri, targetLocUri);
    }

    /**
     * Double dispatch: the visitor's AlertCommand overload receives the request and the data
     * store.
     */
    public final void accept(final CommandVisitor v, final SyncRequest request,
                        final DataStore dataStore) {
        v.visit(this, request, dataStore);
    }

    public final String toString() {
        return String.format("%s syncType:%d syncUriInfo: %s",
            super.toString(), syncType, syncUriInfo);
    }
}
