/*
 * Receives a loaded contact photo and posts itself to the activity's handler, so the photo view
 * gets the bitmap on that handler's thread.
 */
package my.cybelix.contacts;

import android.graphics.Bitmap;

import my.cybelix.util.ImageCallback;

final class ContactInfoPhotoCallback implements Runnable, ImageCallback {
   final ContactInfoActivity activity;
   private Bitmap bitmap;
   private boolean cancelled;

   private ContactInfoPhotoCallback(ContactInfoActivity activity) {
      this.activity = activity;
   }

   ContactInfoPhotoCallback(ContactInfoActivity activity, byte unused) {
      this(activity);
   }

   @Override
   public final void onImageLoaded(Bitmap bitmap) {
      // A null bitmap, or one arriving after cancel(), is dropped. A cancel that comes after
      // posting does not stop run().
      if(!this.cancelled && bitmap != null) {
         this.bitmap = bitmap;
         this.activity.handler.post(this);
      }

   }

   public final void cancel() {
      this.cancelled = true;
   }

   @Override
   public final void run() {
      this.activity.photoView.setImageBitmap(this.bitmap);
   }
}
