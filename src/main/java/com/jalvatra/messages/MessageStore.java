package com.jalvatra.messages;

import com.jalvatra.util.Uri;

import java.util.Vector;

/**
 * Persists messages; threads register listeners through addThread and leave through removeThread,
 * and mode narrows the results of getMessagesFor and getThreadMessages.
 */
public interface MessageStore {

	public abstract Message2 storeMessage(Message2 vippieMessage, boolean start);

	public abstract Message2 findMessage(long recordId);

	public abstract void updateStatus(int status, long recordId);

	public abstract void refresh();

	public abstract void addThread(MessageEventListener _listener);

	public abstract void addMessage(Message2 _message);

	public abstract void markRead(String address, boolean wasRead);

	public abstract Vector getMessagesFor(int mode, Uri uri);

	public abstract Vector getThreadMessages(int mode);

	public abstract boolean removeMessage(Message2 vippieMessage);

	public abstract void removeMessages(int mode, Uri uri);

	public abstract void removeThread(MessageEventListener _listener);

}
