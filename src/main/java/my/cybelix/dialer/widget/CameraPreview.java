/*
 * Shows the local camera preview for a video call and feeds its frames to the video sender. A
 * preview starts through a PreviewStarter once both a surface holder and a call are present,
 * whichever arrives last. startPreview reads the video settings and the call's SDP file, starts
 * the sender, opens and rotates the camera, queues three frame buffers and installs a
 * PreviewFrameCallback. surfaceDestroyed and stopPreview release the camera and the sender.
 * frameCount and frameTime are static, so all instances share them.
 */
package my.cybelix.dialer.widget;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvatra.settings.AudioSettings;
import com.jalvatra.settings.IntPair;
import com.jalvatra.sip.Call;
import com.jalvatra.util.Log;
import com.jalvatra.video.Video;
import com.jalvatra.video.VideoSender;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import my.cybelix.VippieApplication;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
   private Call call;
   /**
    * Requested camera index for openCamera; after opening it holds the ID that CameraApi reports
    * for the opened camera.
    */
   int cameraId;
   /**
    * Taken from settings.getPort() and passed as the first argument of the sender's start and the
    * last of openCamera.
    */
   int codecType;
   static int frameCount;
   static long frameTime;
   /**
    * Cached size: once both values are non-zero, onMeasure reuses them and ignores later measure
    * specs.
    */
   private int measuredHeight;
   private int measuredWidth;
   private Handler previewHandler;
   private int previewHeight;
   private int previewRotation;
   private int previewWidth;
   boolean pendingStart;
   PreviewResetListener renderer;
   boolean surfaceActive;
   private int displayRotation;
   SurfaceHolder surfaceHolder;
   private Camera camera;
   VideoSender videoSession;

   static int resetFrameCounter() {
      frameCount = 0;
      return 0;
   }

   /**
    * Static hook that marks the given preview's surface active and always returns true.
    */
   static boolean onPreviewStarted(CameraPreview preview) {
      preview.surfaceActive = true;
      return true;
   }

   public CameraPreview(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.previewHandler = new PreviewHandler(this);
      this.camera = null;
      this.cameraId = 0;
      this.displayRotation = 0;
      this.previewRotation = 0;
      // Until startPreview loads the media range, 4 by 3 gives onMeasure a 4:3 aspect ratio.
      this.previewWidth = 4;
      this.previewHeight = 3;
      this.measuredWidth = 0;
      this.measuredHeight = 0;
      this.pendingStart = false;
      this.surfaceActive = false;
      this.initOrientation();
   }

   public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.previewHandler = new PreviewHandler(this);
      this.camera = null;
      this.cameraId = 0;
      this.displayRotation = 0;
      this.previewRotation = 0;
      this.previewWidth = 4;
      this.previewHeight = 3;
      this.measuredWidth = 0;
      this.measuredHeight = 0;
      this.pendingStart = false;
      this.surfaceActive = false;
      this.initOrientation();
   }

   private void initOrientation() {
      this.getHolder().addCallback(this);
      this.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
      int rotation;
      // The context must be an Activity. Rotation index 1, 2 or 3 becomes 90, 180 or 270 degrees,
      // and any other value becomes 0.
      switch(CameraApi.create().getDisplayRotation((Activity)this.getContext())) {
      case 1:
         rotation = 90;
         break;
      case 2:
         rotation = 180;
         break;
      case 3:
         rotation = 270;
         break;
      default:
         rotation = 0;
      }

      this.displayRotation = rotation;
      // For example, a display rotation of 90 gives an initial preview rotation of 270;
      // startPreview replaces it once the camera's orientation is known.
      this.previewRotation = (360 + -this.displayRotation) % 360;
      Log.d("CameraPreview: init");
   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Detaching removes the camera's error and preview callbacks, so no further frames reach
      // this view, then drops the camera, call and renderer references.
      if(this.camera != null) {
         this.camera.setErrorCallback(null);
         this.camera.setPreviewCallback(null);
         this.camera.setPreviewCallbackWithBuffer(null);
         this.camera = null;
      }

      this.call = null;
      this.renderer = null;
   }

   /**
    * A new call starts the preview at once when the surface already exists; otherwise
    * surfaceCreated starts it.
    */
   public final void setCall(Call call) {
      if(this.call != call) {
         this.call = call;
         // The stored holder is reused; a null holder or a null call starts nothing, and setting
         // the same call again is ignored.
         this.surfaceCreated(this.surfaceHolder);
      }
   }

   public final void releaseRenderer() {
      this.renderer = null;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int width;
      int height;
      // For example, a width of 700 gives 300 and a height of 300*3/4 = 225 with the default 4:3
      // ratio; a zero result is measured again next time.
      if(this.measuredWidth == 0 || this.measuredHeight == 0) {
         width = MeasureSpec.getSize(widthMeasureSpec);
         height = MeasureSpec.getSize(heightMeasureSpec);
         // take 3/7 of the available width, keeping the preview's aspect ratio
         this.measuredWidth = width * 3 / 7;
         this.measuredHeight = this.measuredWidth * this.previewHeight / this.previewWidth;
         // For example, width 700 and height 200: 225 exceeds 200, so the height becomes 200 and
         // the width 200*4/3 = 266.
         if(this.measuredHeight > height) {
            this.measuredHeight = height;
            this.measuredWidth = height * this.previewWidth / this.previewHeight;
         }
      }

      width = this.measuredWidth;
      height = this.measuredHeight;
      Log.d("CameraPreview: onMeasure: w=" + width + " h=" + height);
      this.setMeasuredDimension(width, height);
   }

   @Override
   public void setZOrderMediaOverlay(boolean isMediaOverlay) {
      super.setZOrderMediaOverlay(isMediaOverlay);
   }

   /**
    * Changes to the surface's size or format do not restart the preview.
    */
   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
   }

   @Override
   public void surfaceCreated(SurfaceHolder holder) {
      this.surfaceHolder = holder;
      if(this.surfaceHolder != null && this.call != null) {
         PreviewStarter starter = new PreviewStarter(this);
         starter.start();
      }

   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder) {
      this.surfaceHolder = null;
      this.surfaceActive = false;
      this.stopPreview();
   }

   /**
    * Returns true once the preview has started; on any exception it releases whatever camera and
    * sender it already holds and returns false. The sender is started before the camera is opened,
    * so a camera failure also stops the sender.
    */
   final boolean startPreview(SurfaceHolder holder) {
      boolean started;
      try {
         this.videoSession = Video.getInstance().getSender();
         AudioSettings settings = VippieApplication.getSettings();
         this.codecType = settings.getPort();
         IntPair size = settings.getMediaRange();
         this.previewWidth = size.first;
         this.previewHeight = size.second;
         int audioFocus = settings.getAudioFocus();
         // The sender parses SDP text: that of the call's SDP file, which the render thread's
         // receiver reads too.
         File sdpFile = new File(this.getContext().getCacheDir(), "video" + this.call.getCallIdString() + ".sdp");
         // The whole file is read into a buffer of its length; a missing file throws and the start
         // ends with false.
         byte[] sdp = new byte[(int)sdpFile.length()];
         DataInputStream in = new DataInputStream(new FileInputStream(sdpFile));
         in.readFully(sdp);
         in.close();
         this.videoSession.start(this.codecType, this.previewWidth, this.previewHeight, audioFocus, new String(sdp));
         CameraApi cameraApi = CameraApi.create();
         this.camera = cameraApi.openCamera(this.cameraId, this.previewWidth, this.previewHeight, this.codecType);
         this.cameraId = cameraApi.getCameraId(this.camera);
         // Example: a camera orientation of 270 with a display rotation of 90 gives (360 + 270 -
         // 90) % 360 = 180 degrees.
         this.previewRotation = (360 + cameraApi.getOrientation(this.camera) - this.displayRotation) % 360;
         cameraApi.setDisplayOrientation(this.camera, this.previewRotation);
         this.previewHandler.sendEmptyMessage(1);
         // YUV420 frame size
         int bufferSize = this.previewWidth * this.previewHeight * 3 / 2;
         // Example: 640 by 480 needs 460,800 bytes per buffer; three equal buffers are queued for
         // the with-buffer preview callback.
         byte[] buffer = new byte[bufferSize];
         this.camera.addCallbackBuffer(buffer);
         byte[] secondBuffer = new byte[bufferSize];
         this.camera.addCallbackBuffer(secondBuffer);
         buffer = new byte[bufferSize];
         this.camera.addCallbackBuffer(buffer);
         this.camera.setPreviewDisplay(holder);
         // The shared counters are zeroed before the callback is installed, so counting starts
         // with this preview.
         frameTime = 0L;
         frameCount = 0;
         this.camera.setPreviewCallbackWithBuffer(new PreviewFrameCallback(this));
         this.camera.startPreview();
         started = true;
      } catch (Exception e) {
         Log.e(e);
         if(this.camera != null) {
            this.camera.release();
            this.camera = null;
         }

         if(this.videoSession != null) {
            this.videoSession.stop();
            this.videoSession = null;
         }

         started = false;
      }

      return started;
   }

   /**
    * Stops and releases the camera, then stops the sender; each step runs only if its object is
    * present, so repeated calls do nothing further.
    */
   protected final void stopPreview() {
      if(this.camera != null) {
         this.camera.stopPreview();
         this.camera.release();
         this.camera = null;
      }

      if(this.videoSession != null) {
         this.videoSession.stop();
         this.videoSession = null;
      }

   }
}
