/*
 * Surface view that draws remote video on a VideoRenderThread. A new thread starts each time the
 * surface is created. It gets the size on each change and is stopped and joined when the surface
 * is destroyed. An orientation listener is enabled at construction when the device can detect
 * orientation, and disabled on detach. The call field is set from outside, as VideoContent does.
 */
package my.cybelix.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvatra.util.Log;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    VideoRenderThread renderer;
    com.jalvatra.sip.Call call;
    int rotation = 0;
    private OrientationEventListener orientationListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initOrientation();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initOrientation();
    }

    private void initOrientation() {
        getHolder().addCallback(this);

        this.orientationListener = new VideoOrientationListener(this, getContext());

        if (this.orientationListener.canDetectOrientation()) {
            this.orientationListener.enable();
        } else {
            Log.w("VideoView: Orientation can not be detected");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.renderer = new VideoRenderThread(this, getHolder());
        // Priority 10 is Thread.MAX_PRIORITY.
        this.renderer.setPriority(10);
        this.renderer.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A change can arrive after stopRender has cleared the renderer, so it is checked.
        if (this.renderer != null) {
            this.renderer.setViewSize(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Kept before stopRender clears the field so it can still be joined; this waits for the
        // thread to finish before the surface goes away.
        VideoRenderThread thread = this.renderer;
        stopRender();
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of losing it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Does not wait for the thread; only surfaceDestroyed joins it. A second call does nothing,
     * since the field is then null.
     */
    public final void stopRender() {
        if (this.renderer != null) {
            this.renderer.stopRendering();
            this.renderer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops surface callbacks after detach, so no new renderer starts.
        getHolder().removeCallback(this);

        if (this.orientationListener != null) {
            this.orientationListener.disable();
            this.orientationListener = null;
        }
    }
}
