/*
 * Repository variant whose type-0 store is a DbMessagesRepository, supplied through the
 * createDbStore hook.
 */
package my.cybelix.messages;

public final class DefaultMessagesRepository extends MessagesRepository {
    protected DefaultMessagesRepository() {
    }

    @Override
    protected final MessagesStore createDbStore() {
        return new DbMessagesRepository();
    }
}
