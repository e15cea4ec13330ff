/*
 * Base store bound to the "messages" table with owner id 0, used for type 0.
 */
package my.cybelix.messages;

public class MessagesStore extends DbMessageRepository {
    @Override
    protected final String getTableName() {
        return "messages";
    }

    @Override
    protected final int getOwnerId() {
        return 0;
    }
}
