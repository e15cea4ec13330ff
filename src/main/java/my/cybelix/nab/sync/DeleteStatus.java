/*
 * Status that answers a DeleteCommand; its visitor dispatch passes only the status itself,
 * dropping the request and data store.
 */
package my.cybelix.nab.sync;

public final class DeleteStatus extends SyncStatus {

    DeleteStatus(final CommandSink sink, final Command command) {
        super(sink, command);
    }


    public final void accept(final CommandVisitor v, final SyncRequest request,
                             final DataStore dataStore) {
        v.visit(this);
    }
}
