/*
 * The status answering a Replace command; visitors get it through the status-only visit overload,
 * without request or store.
 */
package my.cybelix.nab.sync;

public final class ReplaceStatus extends SyncStatus {
    /**
     * Creates status
     */
    ReplaceStatus(final CommandSink sink, final Command command) {
        super(sink, command);
    }

    @Override public final void accept(final CommandVisitor visitor, final SyncRequest request, final DataStore store) {
        visitor.visit(this);
    }
}
