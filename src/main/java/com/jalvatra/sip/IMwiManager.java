package com.jalvatra.sip;

/**
 * Message waiting state of the account (RFC 3842): the counts of new and old voice messages and
 * whether the user has seen the new ones.
 */
public interface IMwiManager {
	int getNewMessageCount();

	int getOldMessageCount();

	boolean isRead();

	/** The user has seen the new messages. */
	void markRead();

	void addListener(MwiListener listener);

	void removeListener(MwiListener listener);
}
