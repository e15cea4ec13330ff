/*
 * Holds the threads activity for XMPP connection events; it declares no methods of its own.
 */
package my.cybelix.messages;

import my.cybelix.service.xmpp.XmppConnectionListener;

final class XmppListener implements XmppConnectionListener {
    final MsgThreadsActivity activity;

    XmppListener(MsgThreadsActivity activity) {
        this.activity = activity;
    }
}
