/*
 * Loads contact photos from the old Contacts provider for an image cache. The key passed to
 * loadBitmap is a person id, which is turned into a People URI; the default contact list icon is
 * used when the person has no photo.
 */
package my.cybelix.contacts;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Contacts;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.util.BitmapSource;

final class ContactPhotoLoader implements BitmapSource {

	@Override
	public final Bitmap loadBitmap(final Object contactId) {
		// The key must be a Long, or the cast throws ClassCastException.
		final long id = (Long) contactId;
		final Uri contact = ContentUris.withAppendedId(
				Contacts.People.CONTENT_URI, id);
		return Contacts.People.loadContactPhoto(VippieApplication
				.getAppContext(), contact, R.drawable.ic_list_contact, null);
	}

}
