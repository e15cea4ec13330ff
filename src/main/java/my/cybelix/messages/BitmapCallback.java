/*
 * Image-load callback for the threads screen. Unless cancel has been called, each loaded image
 * sends empty message 2 to the activity's handler, which refreshes the thread list; the bitmap
 * itself is ignored.
 */
package my.cybelix.messages;

import android.graphics.Bitmap;

import my.cybelix.util.ImageCallback;

final class BitmapCallback implements ImageCallback {
    private boolean cancelled;
    final MsgThreadsActivity activity;

    BitmapCallback(MsgThreadsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageLoaded(Bitmap bitmap) {
        if (!this.cancelled) {
            this.activity.handler.sendEmptyMessage(2);
        }
    }

    public final void cancel() {
        this.cancelled = true;
    }
}
