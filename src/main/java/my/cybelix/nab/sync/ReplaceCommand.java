/*
 * A Replace data command stands for an update. It reports Operation.UPDATE, is answered by a
 * ReplaceStatus, and passes itself to the visitor's Replace handler along with the request and
 * store.
 */
package my.cybelix.nab.sync;

/**
 * **Replace**
 */
public final class ReplaceCommand extends DataCommand {
    /**
     * Creates command
     */
    ReplaceCommand(final CommandSink sink, final DataItemFactory factory) {
        // With a null parent the request writes this command directly into its body instead of
        // nesting it inside a Sync.
        this(sink, factory, null);
    }

    ReplaceCommand(final CommandSink sink, final DataItemFactory factory, final SyncCommand parent) {
        super("Replace", sink, factory, parent);
    }

    @Override public final Status createStatus(final CommandSink sink) {
        return new ReplaceStatus(sink, this);
    }

    @Override public final void accept(final CommandVisitor visitor, final SyncRequest request, final DataStore store) {
        visitor.visit(this, request, store);
    }

    @Override public final Operation getOperation() {
        return Operation.UPDATE;
    }
}
