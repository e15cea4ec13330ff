/*
 * Base store bound to the "xmpp_messages" table with owner id 1, used for type 1.
 */
package my.cybelix.messages;

public final class XmppMessagesStore extends DbMessageRepository {
    @Override
    protected final String getTableName() {
        return "xmpp_messages";
    }

    @Override
    protected final int getOwnerId() {
        return 1;
    }
}
