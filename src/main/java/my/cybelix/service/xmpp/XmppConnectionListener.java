package my.cybelix.service.xmpp;

/**
 * Listener for the state of the XMPP connection. Implementers override nothing: the service
 * declares no connection events to them.
 */
public interface XmppConnectionListener {
}
