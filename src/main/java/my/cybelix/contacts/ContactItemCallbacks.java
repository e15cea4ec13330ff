/*
 * Callbacks a contact list item uses for clicks, context menus, contact taps and photo lookup.
 */
package my.cybelix.contacts;

import android.graphics.Bitmap;

import com.jalvatra.contacts.Contact;

public interface ContactItemCallbacks extends ItemClickListener, ContextMenuListener{

	void onContactClicked(Contact contact);

	Bitmap getContactPhoto(Contact contact);

}
