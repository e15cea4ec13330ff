package my.cybelix.messages;

import com.jalvatra.messages.TextMessage;
import com.jalvatra.util.Uri;

import java.util.Date;

public final class NewMessage extends TextMessage {
    protected NewMessage(long id, int senderType, Uri senderAddress, String body, Date date, int messageType) {
        super(id, senderType, senderAddress, body, date, messageType);
    }

    /**
     * Id -1 marks a message that has not been stored yet; an insert assigns the real id. The
     * message is type 0.
     */
    public static TextMessage createMessage(Uri address, String body, Date date) {
        return new NewMessage(-1, 0, address, body, date, 0);
    }

    /**
     * Creates an unstored message of the given type with id -1; type 1 is routed to the XMPP store.
     */
    public static TextMessage createTypedMessage(int senderType, Uri senderAddress, String body, Date date) {
        return new NewMessage(-1, senderType, senderAddress, body, date, 1);
    }
}
