package com.jalvatra.history;

/**
 * Told by a HistoryStore after each write; listeners reload what they show from the store.
 */
public interface HistoryListener {
	void onHistoryChanged();
}
