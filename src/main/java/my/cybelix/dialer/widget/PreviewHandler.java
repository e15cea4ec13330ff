/*
 * Handler for which message 1 calls onReset on the preview's renderer, when one is set; every
 * message also reaches the superclass handler.
 */
package my.cybelix.dialer.widget;

import android.os.Handler;
import android.os.Message;

final class PreviewHandler extends Handler {
    final CameraPreview preview;

    PreviewHandler(CameraPreview preview) {
        super();

        this.preview = preview;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (this.preview.renderer != null) {
                    this.preview.renderer.onReset();
                }

                break;
        }

        super.handleMessage(msg);
    }
}
