/*
 * Status that answers a SyncCommand and adds that command's mapping references. After the base
 * status fields, toXml writes TargetRef and then SourceRef, both read from the SyncCommand's
 * mapping on each call. toString reads them the same way.
 */
package my.cybelix.nab.sync;

import org.w3c.dom.Element;

/**
 * Status of a sync command, carrying its source and target references
 */
public final class MapCommand extends Status {

    MapCommand(final CommandSink sink, final Command command) {
        super(sink, command);
    }

    /**
     * The visitor receives only this status; the request and data store are not passed on.
     */
    public final void accept(final CommandVisitor v, final SyncRequest request,
                             final DataStore dataStore) {
        v.visit(this);
    }

    private String getSourceRef() {
        // The cast throws ClassCastException unless this status was created for a SyncCommand.
        final SyncCommand command = (SyncCommand)getCommand();
        return command.getMapping().getSourceRef();
    }

    private String getTargetRef() {
        final SyncCommand command = (SyncCommand)getCommand();
        return command.getMapping().getTargetRef();
    }

    public final Element toXml(final SyncMlDocument doc) {
        final Element parent = super.toXml(doc);
        final Element targetRefElem = doc.createElement("TargetRef");
        parent.appendChild(targetRefElem);
        targetRefElem.setTextContent(getTargetRef());

        final Element sourceRefElem = doc.createElement("SourceRef");
        parent.appendChild(sourceRefElem);
        sourceRefElem.setTextContent(getSourceRef());

        return parent;
    }

    public final String toString() {
        return String.format("%s sourceRef:%s targetRef:%s",
            super.toString(), getSourceRef(), getTargetRef());
    }
}
