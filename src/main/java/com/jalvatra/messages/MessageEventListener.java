package com.jalvatra.messages;

/**
 * Told by the MessageStore about changes: onStatusChanged when the messages of a type were added
 * or removed, onMessageChanged when one stored message was updated.
 */
public interface MessageEventListener {

	public abstract void onStatusChanged(int type);

	public abstract void onMessageChanged(TextMessage message);

}
