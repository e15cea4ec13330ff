package com.jalvatra.messages;

import com.jalvatra.util.Uri;

import java.util.Vector;

/**
 * Persists messages; threads register listeners through addThread and leave through removeThread,
 * and mode narrows the results of getMessagesFor and getThreadMessages.
 */
public interface MessageStore {

	public abstract TextMessage storeMessage(TextMessage vippieMessage, boolean start);

	public abstract TextMessage findMessage(long recordId);

	public abstract void updateStatus(int status, long recordId);

	public abstract void refresh();

	public abstract void addThread(MessageEventListener _listener);

	public abstract void addMessage(TextMessage _message);

	public abstract void markRead(String address, boolean wasRead);

	public abstract Vector getMessagesFor(int mode, Uri uri);

	public abstract Vector getThreadMessages(int mode);

	public abstract boolean removeMessage(TextMessage vippieMessage);

	public abstract void removeMessages(int mode, Uri uri);

	public abstract void removeThread(MessageEventListener _listener);

}
