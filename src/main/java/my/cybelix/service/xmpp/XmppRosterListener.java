package my.cybelix.service.xmpp;

/**
 * Listener for changes to the XMPP roster. Implementers override nothing: the service declares no
 * roster events to them.
 */
public interface XmppRosterListener {
}
