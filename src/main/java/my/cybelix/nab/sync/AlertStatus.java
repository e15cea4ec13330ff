/*
 * Status that answers an AlertCommand. Parsing reads optional Last and Next anchors into this
 * status's own fields. toXml instead takes the target URI, source URI and next anchor from the
 * AlertCommand it answers, adding TargetRef, SourceRef and an Item/Data/Anchor block after the
 * base status fields. The visitor receives the status alone.
 */
package my.cybelix.nab.sync;

import org.w3c.dom.Element;

/**
 * Status of an alert command, carrying the anchors
 */
public final class AlertStatus extends Status {

    /**
     * Filled only by parseXml from a received status and left null when the element is absent;
     * toXml does not read these fields.
     */
    private String lastAnchor;
    private String nextAnchor;

    public AlertStatus(final CommandSink sink, final Command command) {
        super(sink, command);
    }

    public final String getLastAnchor() {
        return lastAnchor;
    }

    public final String getNextAnchor() {
        return nextAnchor;
    }

    public final void parseXml(final SyncMlDocument document,
                                final Element element) throws SyncMlException {

        super.parseXml(document, element);
        final Element lastElem = SyncMlDocument.getUniqueChild(element, "Last");
        if (lastElem != null) {
            lastAnchor = lastElem.getTextContent();
        }
        final Element nextElem = SyncMlDocument.getUniqueChild(element, "Next");
        if (nextElem != null) {
            nextAnchor = nextElem.getTextContent();
        }
    }

    /**
     * This visitor overload takes only the status; the request and data store are not passed on.
     */
    public final void accept(final CommandVisitor v, final SyncRequest request,
                             final DataStore dataStore) {
        v.visit(this);
    }

    public final Element toXml(final SyncMlDocument document) {
        final Element parent = super.toXml(document);
        // The cast requires the status to answer an AlertCommand, which AlertCommand.createStatus
        // arranges; that command's sync URI pair must be non-null, because the next reads
        // dereference it.
        final AlertCommand command = (AlertCommand)getCommand();

        final String targetRef = command.getSyncUriInfo().getTargetUri();
        if (targetRef != null) {
            final Element targetRefElem = document.createElement("TargetRef");
            parent.appendChild(targetRefElem);
            targetRefElem.setTextContent(targetRef);
        }
        final String sourceRef = command.getSyncUriInfo().getSourceUri();
        if (sourceRef != null) {
            final Element sourceRefElem = document.createElement("SourceRef");
            parent.appendChild(sourceRefElem);
            sourceRefElem.setTextContent(sourceRef);
        }
        final String nextAnchor = command.getNextAnchor();
        final String lastAnchor = command.getLastAnchor();
        // Anchor values come from the answered command, not from the fields this status parsed.
        if (nextAnchor != null || lastAnchor != null) {
            final Element item = document.createElement("Item");
            parent.appendChild(item);
            final Element data = document.createElement("Data");
            item.appendChild(data);
            final Element anchor = document.createElement("Anchor");
            data.appendChild(anchor);
            anchor.setAttribute("xmlns", "syncml:metinf");
            if (nextAnchor != null) {
                final Element next = document.createElement("Next");
                anchor.appendChild(next);
                next.setTextContent(nextAnchor);
            }
        }
        return parent;
    }

    public final String toString() {
        return String.format("%s lastAnchor:%s nextAnchor:%s",
            super.toString(), lastAnchor, nextAnchor);
    }
}
