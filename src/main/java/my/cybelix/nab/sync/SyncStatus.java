/*
 * Base for statuses that answer data commands. toXml appends TargetRef and then SourceRef after
 * the base status fields, each only when non-null. Both values are taken from the answered
 * DataCommand's URIs unless a subclass overrides getTargetUri.
 */
package my.cybelix.nab.sync;

import org.w3c.dom.Element;

/**
 * Base for statuses of data commands
 */
public abstract class SyncStatus extends Status {

    SyncStatus(final CommandSink sink, final Command command) {
        super(sink, command);
    }

    /**
     * Left overridable so AddStatus can supply its own target reference to toXml; this default and
     * getSourceUri cast the answered command to DataCommand.
     */
    public String getTargetUri() {
        return ((DataCommand)getCommand()).getTargetUri();
    }

    public final String getSourceUri() {
        return ((DataCommand)getCommand()).getSourceUri();
    }

    public final Element toXml(final SyncMlDocument document) {
        final Element parent = super.toXml(document);

        final String source = getSourceUri();

        String target = getTargetUri();

        if (target == null) {
            target = getTargetUri();
        }

        if (target != null) {
            final Element targetRefElem = document.createElement("TargetRef");
            parent.appendChild(targetRefElem);
            targetRefElem.setTextContent(target);
        }

        if (source != null) {
            final Element sourceRefElem = document.createElement("SourceRef");
            parent.appendChild(sourceRefElem);
            sourceRefElem.setTextContent(source);
        }

        return parent;
    }
}
