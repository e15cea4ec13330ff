package com.jalvatra.contacts;

/**
 * Told when the contacts behind a provider changed. Takes no arguments; listeners reload what they
 * show from the provider themselves.
 */
public interface ContactsListener {
	void onChanged();
}
