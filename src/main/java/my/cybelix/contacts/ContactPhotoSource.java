/*
 * Loads a contact's photo for the image cache. It builds the contact URI from the key, opens the
 * provider's photo stream and decodes it. It returns null when the contact has no photo or the
 * data cannot be decoded.
 */
package my.cybelix.contacts;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

import my.cybelix.VippieApplication;
import my.cybelix.util.BitmapSource;

final class ContactPhotoSource implements BitmapSource {
    @Override
    public final Bitmap loadBitmap(Object key) {
        Bitmap result = null;
        // The key must be a Long contact id; a null key or any other type throws here.
        final long contactId = (Long) key;
        final Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                contactId);
        final InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
                VippieApplication.getAppContentResolver(), uri);
        if (in != null) {
            try {
                result = BitmapFactory.decodeStream(in);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }
}
