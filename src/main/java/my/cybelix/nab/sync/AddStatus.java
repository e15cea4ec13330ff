/*
 * Status that answers an AddCommand and also carries a target reference, read from a TargetRef
 * child when parsing or set through setTargetRef.
 */
package my.cybelix.nab.sync;

import org.w3c.dom.Element;

/**
 * Status of an add command; carries the target reference
 */
public final class AddStatus extends SyncStatus implements MapItem {

    private String targetRef;

    AddStatus(final CommandSink sink, final Command command) {
        super(sink, command);
    }

    public final void accept(final CommandVisitor v, final SyncRequest request,
                             final DataStore dataStore) {
        v.visit(this, dataStore);
    }

    public final void setTargetRef(final String ref) {
        targetRef = ref;
    }

    /**
     * Overrides SyncStatus.getTargetUri, so the TargetRef that SyncStatus.toXml writes is this
     * reference rather than the AddCommand's target URI; when it is null, no TargetRef is written.
     */
    public final String getTargetUri() {
        return targetRef;
    }

    public final void parseXml(final SyncMlDocument document,
                                final Element element) throws SyncMlException {

        super.parseXml(document, element);
        final Element targetRefElem = SyncMlDocument.getUniqueChild(element,
            "TargetRef");
        if (targetRefElem != null) {
            targetRef = SyncMlDocument.getElementText(targetRefElem);
        }
    }
}
