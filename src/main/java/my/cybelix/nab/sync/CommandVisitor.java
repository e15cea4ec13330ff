package my.cybelix.nab.sync;

/**
 * The indirection makes it easy to get to the concrete type of the Command
 * without type switching.
 */

public interface CommandVisitor {
    // SYNCML specific.
    void visit(MapCommand command);

    /**
     * Data commands receive both the request and the store. Among the statuses, only AddStatus
     * receives the store.
     */
    void visit(AddCommand command, SyncRequest request, DataStore dataStore);
    void visit(AddStatus command, DataStore dataStore);

    void visit(AlertCommand command, SyncRequest request, DataStore dataStore);
    void visit(AlertStatus command);

    void visit(DeleteCommand command, SyncRequest request, DataStore dataStore);
    void visit(DeleteStatus command);

    void visit(ReplaceCommand command, SyncRequest request, DataStore dataStore);
    void visit(ReplaceStatus command);

    /**
     * The sync command gets no data store.
     */
    void visit(SyncCommand command, SyncRequest request);
}
