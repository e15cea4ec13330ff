/*
 * Contract for a contact source. It looks contacts up by id, URI or address string, filters and
 * deletes them, and loads photos through an ImageCallback. It builds Android intents and registers
 * ContactsListener instances.
 */
package com.jalvatra.contacts;

import android.content.Intent;
import android.graphics.Bitmap;

import com.jalvatra.contacts.ContactsListener;
import com.jalvatra.sip.IPresenceManager;
import com.jalvatra.util.Uri;

import java.util.List;

import my.cybelix.util.ImageCallback;

public interface ContactsProvider {

	Intent createIntent();

	Intent createContactIntent(Contact contact);

	/**
	 * May return null; MessagesThread treats null as having no photo and shows its default icon
	 * instead.
	 */
	Bitmap loadPhoto(Contact contact, ImageCallback callback);


	
	Contact findContact(long id, boolean full);

	Contact findContactByUri(Uri address, boolean full);

	String lookupName(String addr);

	List filterContacts(ContactFilter filter);

	void addListener(ContactsListener listener);

	boolean deleteContact(Contact contact, String accountType, String accountName);

	Intent createPickContactIntent();

	void removeListener(ContactsListener listener);

	boolean deleteContact(Contact contact);

	Contact getCurrentContact();
	
	List getAllContacts();

	/**
	 * Presence changes reported by the manager reach this provider's listeners as contact changes.
	 */
	void setPresenceManager(IPresenceManager manager);

}
