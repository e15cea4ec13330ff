package com.jalvatra.messages;

import com.jalvatra.util.Uri;

import java.util.Vector;

/**
 * Persists messages; listeners register through addListener and leave through removeListener,
 * and mode narrows the results of getMessagesFor and getThreadMessages.
 */
public interface MessageStore {

	public abstract TextMessage storeMessage(TextMessage vippieMessage, boolean start);

	public abstract TextMessage findMessage(long recordId);

	public abstract void deleteMessage(int type, long recordId);

	public abstract void refresh();

	public abstract void addListener(MessageEventListener listener);

	public abstract void updateMessage(TextMessage message);

	public abstract void confirmSent(String confirmationId, boolean successful);

	public abstract Vector getMessagesFor(int mode, Uri uri);

	public abstract Vector getThreadMessages(int mode);

	public abstract boolean isPending(TextMessage vippieMessage);

	public abstract void removeMessages(int mode, Uri uri);

	public abstract void removeListener(MessageEventListener listener);

}
