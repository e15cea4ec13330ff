package my.cybelix.service.xmpp;

/**
 * Base for listeners that take both connection and roster events and need to override none.
 */
public abstract class XmppBaseListener implements XmppConnectionListener, XmppRosterListener {
}
