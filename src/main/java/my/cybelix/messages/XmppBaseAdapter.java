package my.cybelix.messages;

import my.cybelix.service.xmpp.XmppRosterListener;

/**
 * Roster listener of MessagesActivity. Keeps a reference to the activity and declares no methods
 * of its own, since the roster listener declares no events.
 */
final class XmppBaseAdapter implements XmppRosterListener {
    final MessagesActivity activity;

    XmppBaseAdapter(MessagesActivity activity) {
        this.activity = activity;
    }
}
