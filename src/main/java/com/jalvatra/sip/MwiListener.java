package com.jalvatra.sip;

/**
 * Message waiting (voice mail) events.
 */
public interface MwiListener {

	/** Sent to a listener when it is added while unread messages are waiting. */
	void onMessagesWaiting(int newMessages, int oldMessages);

	/** A message waiting notification came in. */
	void onMwiChanged(IMwiManager info);

	/** No unread messages any more: read by the user, or none left. */
	void onMwiCleared();
}
