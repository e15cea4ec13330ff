/*
 * Renders a call's incoming video on a background thread onto a surface. After finding the
 * display's default rotation, an outer loop takes the receiver and starts it from a per-call SDP
 * file in the cache directory. It sizes a pixel buffer to the frame, then draws each frame
 * centred, rotated and scaled to fit. Any failure releases the stream and restarts the outer loop
 * until a stop is requested. setViewSize and setRotation are called from other threads, and the
 * holder's monitor guards the shared geometry.
 */
package my.cybelix.dialer.widget;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.jalvatra.util.Log;
import com.jalvatra.video.Video;
import com.jalvatra.video.VideoReceiver;

final class VideoRenderThread extends Thread {

	final VideoView videoView;
	
	private final int fpsWindow;
	private int frameWidth, frameHeight;
	private int viewWidth, viewHeight;
	private int defaultRotation;
	private float scale = 1f;
	/**
	 * volatile so that stopRendering, called from another thread, is seen by the render loops.
	 */
	private volatile boolean stopRequested;
	private volatile boolean running;
	private SurfaceHolder holder;
	private Rect clipRect;
	private int rotation;
	private int[] pixelBuffer;
	private VideoReceiver videoStream;
	
	
	public VideoRenderThread(VideoView videoView, SurfaceHolder holder) {
		this.videoView = videoView;
		this.fpsWindow = 15;	// number of frames used to calculate average FPS
		this.holder = holder;
	}
	
	/**
	 * Stops the receiver and lowers both flags; the render loop exits at its next per-frame check,
	 * and the outer loop then ends.
	 */
	public final void stopRendering() {
		if(this.videoStream != null) {
			VideoReceiver.stop();
		}
		this.stopRequested = true;
		this.running = false;		
	}
	
	public final void setViewSize(int viewWidth, int viewHeight) {
		synchronized(this.holder) {
			this.viewWidth = viewWidth;
			this.viewHeight = viewHeight;
			updateScale();
		}
	}
	
	public final void setRotation(int rotation) {
		// combines the reported rotation with the display's default rotation
		synchronized(this.holder) {
			// Java's % keeps the sign, so results lie between -359 and 0; for example, 90 with
			// default 0 gives -90, and 270 with default 90 gives 0.
			this.rotation = (-rotation-defaultRotation)%360;
			Log.d("VideoView: new rotation: "+rotation+" calculated rotation: "+this.rotation);
			updateScale();				
		}
	}
	
	/**
	 * Chooses the largest scale that fits the frame inside the view, swapping view width and
	 * height for quarter turns. For example, a 640x480 frame in a 1080x1920 view at rotation 0
	 * tries 1080/640 = 1.6875; 480*1.6875 = 810 fits within 1920, so that scale is kept.
	 */
	private void updateScale() {
		
		boolean correctRotation = (this.rotation%180 == 0) ? true : false;
		
		int scaledWidth = correctRotation ? this.viewWidth : this.viewHeight;
		int scaledHeight = correctRotation ? this.viewHeight : this.viewWidth;
		this.scale = 1f * scaledWidth / this.frameWidth;
		if(scaledHeight - (int)(this.frameHeight * this.scale) < 0) {
			this.scale = 1f * scaledHeight / this.frameHeight;
		}
		
	}
	
	
	@Override
	public final void run() {
		
		switch(CameraApi.create().getDisplayRotation((Activity)this.videoView.getContext())) {
			case Surface.ROTATION_0:
				this.defaultRotation = 0;
				break;
			case Surface.ROTATION_90:
				this.defaultRotation = 90;
				break;
			case Surface.ROTATION_180:
				this.defaultRotation = 180;
				break;
			case Surface.ROTATION_270:
				this.defaultRotation = 270;
				break;
			default:
				this.defaultRotation = 0;
				break;
		}
		
		Log.d("VideoView: default rotation: "+this.defaultRotation);
		// Applies the device's current rotation and the display's default rotation before the
		// first frame is drawn.
		this.setRotation(this.videoView.rotation);
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		
		while(!this.stopRequested) {

			this.videoStream = Video.getInstance().getReceiver();
			
			int count = 0;
			long then = System.currentTimeMillis();
			this.running = true;
			
			String playFileName;
			
			try {
				
				try {
					// Waits 250 ms before each start attempt; an interrupt only cuts the wait
					// short.
					Thread.sleep(250);
				}
				catch(InterruptedException e) {
				}
				// For example, the path is cacheDir + "/video" + callId + ".sdp".
				playFileName = this.videoView.getContext().getCacheDir()+"/video"+this.videoView.call.getCallIdString()+".sdp";
				this.videoStream.start(playFileName);
				this.frameWidth = VideoReceiver.getWidth();
				this.frameHeight = VideoReceiver.getHeight();
				// Holds one int per pixel, so a 640x480 frame needs 307200 entries; the scale is
				// recomputed now that the frame size is known.
				this.pixelBuffer = new int[this.frameWidth * this.frameHeight];
				this.updateScale();					
			}
			catch(Exception exc) {
				Log.e(exc);
				this.running = false;
				// Skips rendering and retries with a fresh receiver, after the same wait, until a
				// stop is requested.
				continue;
			}
			
			while(this.running) {
				
				if(this.stopRequested) {
					this.running = false;
					break;
				}
				
				Canvas canvas = null;

				try {
					VideoReceiver.readFrame(this.pixelBuffer);
					count++;
					
					// calculate fps
					if(count >= this.fpsWindow) {
						long now = System.currentTimeMillis();
						// For example, 15 frames in 500 ms gives 15 * 1000 / 500 = 30 fps.
						float fps = count * 1000f / (now - then);
						count = 0;
						Log.i("VideoView: Play fps = "+fps);						
						then = now;
					}
					
					canvas = this.holder.lockCanvas(null);
					
					// no surface available yet, retry with the next frame
					if(canvas != null) {
						// Holding the monitor keeps setViewSize and setRotation from changing the
						// geometry in the middle of a frame.
						synchronized(this.holder) {
							canvas.drawRGB(0, 0, 0);
							canvas.save();
							// The origin moves to the view centre and the frame is drawn with its
							// centre at that origin, so the frame rotates and scales about its own
							// centre.
							canvas.translate(this.viewWidth/2, this.viewHeight/2);
							if(this.rotation != 0) {
								canvas.rotate(this.rotation, 0, 0);
							}
							canvas.scale(this.scale, this.scale);
							canvas.drawBitmap(this.pixelBuffer, 0, this.frameWidth, -this.frameWidth/2, -this.frameHeight/2, this.frameWidth, this.frameHeight, false, null);
							canvas.restore();
							
							if(this.clipRect != null) {
								canvas.drawRect(this.clipRect, paint);
							}
						}
					}
				}
				catch(Exception exc) {
					Log.e(exc);
					// Ending the inner loop releases this stream, and the outer loop then starts a
					// new one.
					this.running = false;
				}
				finally {
					if(canvas != null) {
						// In finally, so a locked canvas is posted even when drawing throws.
						this.holder.unlockCanvasAndPost(canvas);
					}
				}
			
			}
			
			// Releases the receiver before the next outer pass takes a new one.
			if(this.videoStream != null) {
				VideoReceiver.release();
				this.videoStream = null;
			}
			
			// release appropriate resources
			this.frameWidth = 0;
			this.frameHeight = 0;
			this.pixelBuffer = null;			

		}
		
	}
	
}
