package com.jalvatra.sip;

import com.jalvatra.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Common part of the messages manager: the listeners received messages go to (the manager's own
 * content handlers or onMessageReceived first) and the sent/received hooks a subclass fills in.
 */
public abstract class BaseMessagesManager implements IMessagesManager {

	private final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();
	private final Map<String, MessageContentHandler> contentHandlers = new ConcurrentHashMap<String, MessageContentHandler>();
	protected ISipManager sipManager;

	protected BaseMessagesManager() {
		listeners.add(new MessageListener() {
			@Override
			public void messageReceived(SipMessage message) {
				// A content type with a handler (service notifications) goes to it instead of
				// being taken as a text message.
				MessageContentHandler handler = contentHandlers.get(String.valueOf(message.getContentType()));
				if (handler != null) {
					handler.handleMessage((SipEngine) sipManager, message);
				} else {
					onMessageReceived(message);
				}
			}
		});
	}

	/**
	 * Hands received messages of the given content type to the handler.
	 */
	public final void setContentHandler(String contentType, MessageContentHandler handler) {
		contentHandlers.put(contentType, handler);
	}

	/**
	 * Listeners for received messages; pass them to MessageNotifier.notifyReceived.
	 */
	public final List<MessageListener> getListeners() {
		return listeners;
	}

	/**
	 * Called by a subclass once the service took the message; reports it as sent.
	 */
	@Override
	public boolean sendMessage(SipMessage message, String confirmationId) {
		onMessageSent(message, confirmationId);
		return true;
	}

	protected void onMessageReceived(SipMessage message) {
		Log.d("BaseMessagesManager message received: " + message);
	}

	protected void onMessageSent(SipMessage message, String confirmationId) {
		Log.d("BaseMessagesManager message sent: " + message + " confirmation id: " + confirmationId);
	}

	protected void attach(ISipManager manager) {
		this.sipManager = manager;
	}

	protected void detach() {
		this.sipManager = null;
	}
}
