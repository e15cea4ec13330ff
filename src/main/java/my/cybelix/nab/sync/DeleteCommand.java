/*
 * Delete data command. getOperation returns DELETE, so DataCommand.toXml omits the Data element
 * and parsing tags any carried item as DELETE. It is answered by a DeleteStatus and dispatched to
 * the visitor with the request and data store.
 */
package my.cybelix.nab.sync;

public final class DeleteCommand extends DataCommand {

    DeleteCommand(final CommandSink sink, final DataItemFactory factory) {
        this(sink, factory, null);
    }

    DeleteCommand(final CommandSink sink, final DataItemFactory factory,
                   final SyncCommand parentCommand) {

        super("Delete", sink, factory, parentCommand);
    }

    public final Status createStatus(final CommandSink sink) {
        return new DeleteStatus(sink, this);
    }

    public final void accept(final CommandVisitor v, final SyncRequest request,
                              final DataStore dataStore) {
        v.visit(this, request, dataStore);
    }

    public final Operation getOperation() {
        return Operation.DELETE;
    }

}
