package my.cybelix.dialer.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import my.cybelix.R;

/**
 * Call content for video: the far end's video and the own camera's preview. Detaching releases the
 * camera preview and stops the remote render thread.
 */
public class VideoContent extends CallingContent {
    private CameraPreview cameraPreview;
    private VideoView videoView;
    private com.jalvatra.sip.Call call;
    private Rect bounds = new Rect();
    private ContentRelayout holder = new ContentRelayout(this);

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.videoView = (VideoView) findViewById(R.id.calling_video_remote);
        this.cameraPreview = (CameraPreview) findViewById(R.id.calling_video_preview);
        this.cameraPreview.renderer = this.holder;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setVisibility(int value) {
        super.setVisibility(value);
    }

    public VideoContent(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoContent(final Context context, final AttributeSet attrs, final int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    /** Keeps the shown call for releaseVideo. */
    public void prepareVideo(final com.jalvatra.sip.Call call) {
        this.call = call;
    }

    /** Hands the prepared call on to the video view and the camera preview. */
    public void releaseVideo() {
        this.videoView.call = this.call;
        this.cameraPreview.setCall(this.call);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.calling_video_view;
    }

    /**
     * Every field is nulled after its release. A second detach therefore skips the preview and
     * video steps instead of releasing them twice.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        this.call = null;

        if (this.cameraPreview != null) {
            this.cameraPreview.releaseRenderer();
            this.cameraPreview = null;
        }

        this.holder = null;

        if (this.videoView != null) {
            this.videoView.stopRender();
            this.videoView = null;
        }
    }
}
