/*
 * Thread that tries startPreview up to three times, calling onPreviewStarted after the first
 * success; three failures end it with no report.
 */
package my.cybelix.dialer.widget;

final class PreviewStarter extends Thread {
    final CameraPreview preview;

    PreviewStarter(CameraPreview preview) {
        super();

        this.preview = preview;
    }

    @Override
    public final void run() {
        for (int i = 0; i < 3; ++i) {
            if (this.preview.startPreview(this.preview.surfaceHolder)) {
                CameraPreview.onPreviewStarted(this.preview);

                break;
            }
        }
    }
}
