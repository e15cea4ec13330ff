package my.cybelix.messages;

import my.cybelix.service.xmpp.XmppConnectionListener;

/**
 * Connection listener of MessagesActivity. Keeps a reference to the activity and declares no
 * methods of its own, since the connection listener declares no events.
 */
final class XmppEventAdapter implements XmppConnectionListener {
    final MessagesActivity activity;

    XmppEventAdapter(MessagesActivity activity) {
        this.activity = activity;
    }
}
