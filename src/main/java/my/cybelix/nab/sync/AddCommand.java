/*
 * Add data command. It marks its item as a NEW operation, so parsing tags the item NEW and toXml
 * writes its Data element. It is answered by an AddStatus, and the visitor receives it together
 * with the request and the data store.
 */
package my.cybelix.nab.sync;

public final class AddCommand extends DataCommand {

    AddCommand(final CommandSink sink, final DataItemFactory factory) {
        this(sink, factory, null);
    }

    AddCommand(final CommandSink sink, final DataItemFactory factory,
                final SyncCommand parentCommand) {

        super("Add", sink, factory, parentCommand);
    }

    public final Status createStatus(final CommandSink sink) {
        return new AddStatus(sink, this);
    }

    public final void accept(final CommandVisitor v, final SyncRequest request,
                             final DataStore dataStore) {
        v.visit(this, request, dataStore);
    }

    public final Operation getOperation() {
        return Operation.NEW;
    }

}
