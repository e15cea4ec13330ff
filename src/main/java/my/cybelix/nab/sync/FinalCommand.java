/*
 * A Final command that has no content to parse and gets no status reply; accepting it only flags
 * the given request as final.
 */
package my.cybelix.nab.sync;

import org.w3c.dom.Element;

/**
 * **Final** command
 */
@SuppressWarnings("WeakerAccess") public final class FinalCommand extends Command {
    /**
     * Creates command
     */
    public FinalCommand(final CommandSink sink) {
        super("Final", sink);
    }

    /**
     * Nothing to parse
     */
    @Override public final void parseXml(final SyncMlDocument doc, final Element root) {
    }

    /**
     * No status is sent for this command
     */
    @Override public final Status createStatus(final CommandSink sink) {
        return null;
    }

    @Override public final void accept(final CommandVisitor visitor, final SyncRequest request, final DataStore store) {
        // This makes the request's toXml append a Final element to the body after all statuses and
        // commands.
        request.markFinal();
    }

    @Override public final boolean expectsStatus() {
        return false;
    }
}
