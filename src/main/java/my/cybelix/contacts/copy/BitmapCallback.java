/*
 * Image callback that ContactsCallback.getContactPhoto passes to loadPhoto, holding a reference to
 * that ContactsCallback.
 */
package my.cybelix.contacts.copy;

import android.graphics.Bitmap;

import my.cybelix.util.ImageCallback;

final class BitmapCallback implements ImageCallback {
    final ContactsCallback callback;

    BitmapCallback(ContactsCallback callback) {
        this.callback = callback;
    }

	@Override
	public final void onImageLoaded(Bitmap bm) {
	}
}
