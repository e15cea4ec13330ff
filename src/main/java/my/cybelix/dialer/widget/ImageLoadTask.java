/*
 * Receives a loaded avatar bitmap, keeps it and posts itself to the content's handler, where run
 * puts it on the avatar view. After cancel, later bitmaps are ignored and any held one is dropped.
 */
package my.cybelix.dialer.widget;

import android.graphics.Bitmap;

import my.cybelix.util.ImageCallback;

final class ImageLoadTask implements Runnable, ImageCallback {
    final AudioContent content;
    private Bitmap bitmap;
    private boolean cancelled;

    private ImageLoadTask(final AudioContent content) {
        this.content = content;
    }

    ImageLoadTask(final AudioContent content, final byte marker) {
        this(content);
    }

    @Override
    public final void onImageLoaded(final Bitmap bmp) {
        if (!this.cancelled && bmp != null) {
            this.bitmap = bmp;
            this.content.postOnHandler(this);
        }
    }

    public final void cancel() {
        this.cancelled = true;
        this.bitmap = null;
    }

    @Override
    public final void run() {
        // The avatar view may be gone by the time the post runs; if cancel came first, run sets a
        // null bitmap, which clears the image.
        if (this.content.avatarView != null) {
            this.content.avatarView.setImageBitmap(this.bitmap);
        }
    }
}
