/*
 * Runs call scenarios beyond the dialpad: the native dialer's outgoing-call broadcast, video calls
 * with camera and remote rendering, the camera preview's measuring, transfer, and the callback and
 * rate-check screens. The DisplaySurface shadow, installed for the whole class through @Config,
 * paces lockCanvas so the app's render loop does not spin. surfaces() plays the window system by
 * firing each holder's callbacks by hand, and private fields of the app's views are read by
 * reflection to check camera, render thread and rotation. A video test calls videoCallConnected
 * first, then videoUp, and only then pushes frames through frameReachesTheFarEnd.
 */
package my.cybelix.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.preference.CheckBoxPreference;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvatra.sip.Call;
import com.jalvatra.util.Uri;

import my.cybelix.AndroidHost;
import my.cybelix.NewProcess;
import my.cybelix.R;
import my.cybelix.Start;
import my.cybelix.VippieApplication;
import my.cybelix.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(NewProcess.class)
@Config(shadows = MoreCallsTest.DisplaySurface.class)
public class MoreCallsTest {

	/**
	 * A device's surface: lockCanvas waits for the display's next frame (60 Hz), so a render loop
	 * runs at the display's rate, where Robolectric's holder answers at once and lets it spin.
	 */
	@Implements(SurfaceView.class)
	public static class DisplaySurface extends ShadowSurfaceView {
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public android.graphics.Canvas lockCanvas(android.graphics.Rect dirty) {
				try {
					Thread.sleep(16);
				} catch (InterruptedException e) {
					// Catching the interrupt clears the thread's flag, so it is set again for code
					// above lockCanvas to see.
					Thread.currentThread().interrupt();
				}
				return super.lockCanvas(dirty);
			}
		};

		/**
		 * Both getHolder and getFakeSurfaceHolder hand out this one instance, so the callbacks the
		 * app registers are the ones surfaces() later fires.
		 */
		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return holder;
		}
	}

	/** The native dialer's outgoing call as Android broadcasts it; returns the number it goes on with. */
	private static String nativeCall(String number) {
		// "unset" marks that the final receiver has not run; the app may set the result data to
		// null, so null cannot serve as that marker.
		final String[] result = {"unset"};
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		// The number goes in both as the extra and as the initial result data; the result data
		// left after the app's receivers is what the native dialer would go on to call.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(call, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		AndroidHost.runUntil(() -> !"unset".equals(result[0]), 5000);
		return result[0];
	}

	@Test
	public void nativeCallWhileRegisteredOffersTheNativeDialerOrASipCall() {
		Calls.dialer();
		// While registered, the app takes over: the result data comes back null and a chooser
		// screen opens.
		assertNull(nativeCall("0123"));
		NativeCallmodeActivity chooser = Calls.open(NativeCallmodeActivity.class);
		assertTrue(Start.describe(chooser).contains("0123\n  " + chooser.getString(R.string.native_callmode_dialog_native)));
		// Clicking the item at position 1 must start a SIP call rather than hand the number back.
		chooser.onListItemClick(chooser.getListView(), null, 1, 1);
		assertNotNull(Calls.started(CallingActivity.class));
		assertTrue(Calls.waitState(Call.STATE_CONNECTED));
		assertEquals("tel:0123", Calls.active().getRemoteUri().getUri());
		// the native dialer's own call of the same number goes through
		assertEquals("0123", nativeCall("0123"));
	}

	/** A private field of the app's view, as the window system's host reads it. */
	private static Object field(Object owner, String name) {
		try {
			// Only fields declared on the object's own runtime class are found; a missing field or
			// failed access fails the test with an AssertionError.
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Android's window system: a surface exists while its view is shown in a visible window. */
	private static void surfaces(boolean windowVisible, SurfaceView... views) {
		for (SurfaceView view : views) {
			ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(view).getFakeSurfaceHolder();
			// A copy of the callback list is walked, so callbacks that add or remove callbacks
			// while being called do not break the loop.
			for (SurfaceHolder.Callback callback : new java.util.ArrayList<>(holder.getCallbacks())) {
				// isShown needs the view and all its ancestors visible, so with the video area
				// GONE even a visible window destroys the surface, as the hold step relies on.
				if (windowVisible && view.isShown()) {
					callback.surfaceCreated(holder);
					// The surface gets the same 352 by 288 size as the camera frames the tests
					// push.
					callback.surfaceChanged(holder, PixelFormat.RGBX_8888, 352, 288);
				} else {
					callback.surfaceDestroyed(holder);
				}
			}
		}
	}

	/** The surfaces come: the camera previews, then the far end's view renders; its render thread. */
	private static Thread videoUp(SurfaceView preview, SurfaceView remote) {
		surfaces(true, preview);
		// The remote surface comes only after the preview has its surface, keeping the order a
		// device shows them in.
		assertTrue(AndroidHost.runUntil(() -> (Boolean) field(preview, "surfaceActive"), 5000));
		surfaces(true, remote);
		// The render thread is taken after the remote surface exists, so the test can later join
		// it to see it stop.
		return (Thread) field(remote, "renderer");
	}

	/** With a camera and H264 ticked in Settings, a call from the dialer connects and shows the video area. */
	private static CallingActivity videoCallConnected() throws Exception {
		// Registers one camera, id 0, so the app finds a camera for video.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		DialerActivity dialer = Calls.dialer();
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		((CheckBoxPreference) settings.get().getPreferenceScreen().findPreference("settings_key_H264_90000")).setChecked(true);
		settings.pause().stop().destroy();
		// After the settings close the test waits for registration; dialing unregistered would
		// only give the registration error toast.
		AndroidHost.run(500);
		assertTrue(AndroidHost.runUntil(() -> VippieApplication.getSipManager().isRegistered(), 10000));
		Calls.dial(dialer, "0123");
		CallingActivity calling = Calls.open(CallingActivity.class);
		assertTrue(Calls.waitState(Call.STATE_CONNECTED));
		assertTrue(AndroidHost.runUntil(() -> calling.videoContent.getVisibility() == View.VISIBLE, 5000));
		return calling;
	}

	/** A grey NV21 camera frame goes out through the sender and comes back to the far end's view. */
	private static void frameReachesTheFarEnd(Camera camera, Thread renderer) {
		// NV21 holds one luma byte per pixel plus half as many chroma bytes: 352 × 288 × 3 / 2 =
		// 152064 bytes.
		byte[] frame = new byte[352 * 288 * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0x80);
		// Each poll pushes the frame again, so the check passes once any pushed frame has reached
		// the renderer.
		assertTrue(AndroidHost.runUntil(() -> {
			Shadows.shadowOf(camera).invokePreviewCallback(frame);
			int[] pixels = (int[]) field(renderer, "pixelBuffer");
			// The renderer's buffer must hold one int per pixel, 101376 for 352 × 288, and its
			// first pixel must equal the fixed expected value.
			return pixels != null && pixels.length == 352 * 288 && pixels[0] == 0xff828282;
		}, 5000));
	}

	@Test
	public void videoCallSendsTheCameraToTheFarEndsViewUntilHeldOrEnded() throws Exception {
		CallingActivity calling = videoCallConnected();
		SurfaceView preview = calling.videoContent.findViewById(R.id.calling_video_preview);
		SurfaceView remote = calling.videoContent.findViewById(R.id.calling_video_remote);
		Thread renderer = videoUp(preview, remote);
		Camera camera = (Camera) field(preview, "camera");
		frameReachesTheFarEnd(camera, renderer);
		// the device turns to landscape
		((android.view.OrientationEventListener) field(remote, "orientationListener")).onOrientationChanged(90);
		assertEquals(-90, field(renderer, "rotation"));
		// hold shows the audio view and the hidden surfaces take camera and renderer with them
		Calls.press(calling.findViewById(R.id.btn_calling_hold));
		assertTrue(AndroidHost.runUntil(() -> calling.audioContent.getVisibility() == View.VISIBLE
				&& calling.videoContent.getVisibility() == View.GONE, 5000));
		// Surfaces are fired with the window still visible; because the video area is now GONE,
		// isShown is false and both surfaces are destroyed.
		surfaces(true, preview, remote);
		assertTrue(Shadows.shadowOf(camera).isReleased());
		// join waits at most 5 s; isAlive then tells whether the renderer really ended rather than
		// the wait running out.
		renderer.join(5000);
		assertFalse(renderer.isAlive());
		Calls.press(calling.findViewById(R.id.btn_calling_hold));
		assertTrue(AndroidHost.runUntil(() -> calling.videoContent.getVisibility() == View.VISIBLE, 5000));
		Thread again = videoUp(preview, remote);
		// the new surface's renderer draws for the landscape device at once
		assertTrue(AndroidHost.runUntil(() -> Integer.valueOf(-90).equals(field(again, "rotation")), 5000));
		// Leaving hold opens the camera anew, so the camera released earlier is not the one
		// checked at the end.
		Camera reopened = (Camera) field(preview, "camera");
		// ending the call closes the screen, whose window takes the surfaces away
		Calls.press(calling.findViewById(R.id.btn_calling_endcall));
		assertTrue(AndroidHost.runUntil(calling::isFinishing, 8000));
		// Passing false destroys every surface whatever its visibility, as a closing window does.
		surfaces(false, preview, remote);
		assertTrue(Shadows.shadowOf(reopened).isReleased());
		again.join(5000);
		assertFalse(again.isAlive());
	}

	@Test
	public void videoCallTakesTheCodecFromAVideoSectionWithItsOwnConnectionLine() throws Exception {
		CallingActivity calling = videoCallConnected();
		// the call's SDP as PJSIP prints it: each media section has its own c= and b= lines
		java.io.File sdp = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(),
				"video" + Calls.active().getCallIdString() + ".sdp");
		// The file is named from the call's id and written before the surfaces come up, so it is
		// in place when video starts; its video section has its own c= and b= lines after m=video.
		java.nio.file.Files.write(sdp.toPath(), ("v=0\r\no=- 3 3 IN IP4 127.0.0.1\r\ns=pjmedia\r\nt=0 0\r\n"
				+ "m=audio 4000 RTP/AVP 0\r\nc=IN IP4 127.0.0.1\r\na=sendrecv\r\na=rtpmap:0 PCMU/8000\r\n"
				+ "m=video 4002 RTP/AVP 96\r\nc=IN IP4 127.0.0.1\r\nb=TIAS:256000\r\na=sendrecv\r\n"
				+ "a=rtpmap:96 H264/90000\r\n").getBytes("US-ASCII"));
		SurfaceView preview = calling.videoContent.findViewById(R.id.calling_video_preview);
		SurfaceView remote = calling.videoContent.findViewById(R.id.calling_video_remote);
		Thread renderer = videoUp(preview, remote);
		Camera camera = (Camera) field(preview, "camera");
		frameReachesTheFarEnd(camera, renderer);
		Calls.press(calling.findViewById(R.id.btn_calling_endcall));
		assertTrue(AndroidHost.runUntil(calling::isFinishing, 8000));
		surfaces(false, preview, remote);
		// Only the frame reaching the far end is asserted here; the join just gives the renderer
		// up to 5 s to finish.
		renderer.join(5000);
	}

	@Test
	public void cameraPreviewInAWideShortSpaceKeepsItsAspectRatio() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		my.cybelix.dialer.widget.CameraPreview preview = new my.cybelix.dialer.widget.CameraPreview(screen, null);
		// 3/7 of 700 at 4:3 is 225 high, more than the 200 there is: 200 high gives 266 wide
		preview.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
		assertEquals(200, preview.getMeasuredHeight());
		// 200 × 4 / 3 is 266.67, so a measured 266 shows the width is rounded down.
		assertEquals(266, preview.getMeasuredWidth());
	}

	@Test
	public void transferAsksTheDialerForANumberAndHandsTheCallOver() {
		DialerActivity dialer = Calls.dialer();
		Calls.dial(dialer, "0123");
		// The controller is kept, not just the activity, because the chosen number comes back
		// later through screen.newIntent.
		org.robolectric.android.controller.ActivityController<CallingActivity> screen =
				Robolectric.buildActivity(CallingActivity.class, Calls.started(CallingActivity.class)).setup();
		CallingActivity calling = screen.get();
		assertTrue(Calls.waitState(Call.STATE_CONNECTED));
		Call call = Calls.active();
		// Selecting transfer must be handled and open the dialer in ACTION_GET_NUMBER mode instead
		// of placing a call.
		assertTrue(calling.onOptionsItemSelected(new RoboMenuItem(R.string.menu_transfer)));
		Intent getNumber = Calls.started(DialerActivity.class);
		assertEquals("ACTION_GET_NUMBER", getNumber.getAction());
		DialerActivity numberDialer = Robolectric.buildActivity(DialerActivity.class, getNumber).setup().get();
		Calls.dial(numberDialer, "0456");
		// In that mode dialing 0456 places no call: it starts the calling screen again with the
		// digits in the NUMBER extra.
		Intent back = Calls.started(CallingActivity.class);
		assertEquals("0456", back.getStringExtra("NUMBER"));
		// the stack reports how the call ended
		final String[] ended = new String[1];
		// The receiver is registered before the intent is delivered so the report cannot arrive
		// unseen; only a broadcast whose EXTRA_CALLSTATE is 6 records its status text.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("EXTRA_CALLSTATE", 0) == 6) {
					ended[0] = intent.getStringExtra("EXTRA_STATUS_INFO");
				}
			}
		}, new android.content.IntentFilter("my.cybelix.CALLSTATE_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
		screen.newIntent(back);
		assertTrue(AndroidHost.runUntil(() -> ended[0] != null, 5000));
		assertEquals("Call transferred", ended[0]);
		// The original call object itself must reach STATE_ENDED after the hand-over.
		assertTrue(AndroidHost.runUntil(() -> call.getState() == Call.STATE_ENDED, 5000));
	}

	@Test
	public void callbackAndCheckrateOpenFromTheDialerMenuAndTakeTheirInput() {
		DialerActivity dialer = Calls.dialer();
		dialer.onOptionsItemSelected(new RoboMenuItem(R.id.dialer_menu_callback));
		CallbackActivity callback = Calls.open(CallbackActivity.class);
		assertFalse(callback.isFinishing());
		callback.findViewById(R.id.callback_btn_number_dst).performClick();
		// The destination button starts the contacts picker for a result, and the picked sip URI
		// comes back as the "uri" extra.
		Intent pick = Shadows.shadowOf(callback).getNextStartedActivityForResult().intent;
		assertEquals("my.cybelix.contacts.ContactsActivity", pick.getComponent().getClassName());
		Shadows.shadowOf(callback).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("uri", Uri.parse("sip:0456@voip.example")));
		EditText destination = (EditText) callback.findViewById(R.id.callback_edit_number_dst);
		// The field shows the address without its "sip:" scheme.
		assertEquals("0456@voip.example", destination.getText().toString());
		Calls.press(callback.findViewById(R.id.btn_callback_accept));
		assertEquals(callback.getString(R.string.callback_status_connecting), ((TextView) callback.findViewById(R.id.callback_status_text)).getText().toString());
		// While connecting the destination cannot be edited; ending re-enables it and disables the
		// end button.
		assertFalse(destination.isEnabled());
		Calls.press(callback.findViewById(R.id.btn_callback_endcall));
		assertTrue(destination.isEnabled());
		assertFalse(callback.findViewById(R.id.btn_callback_endcall).isEnabled());

		dialer.onOptionsItemSelected(new RoboMenuItem(R.id.dialer_menu_checkrate));
		CheckrateActivity checkrate = Calls.open(CheckrateActivity.class);
		TextView rate = (TextView) checkrate.findViewById(R.id.checkrate_info_rate_value);
		// "old" is a marker: it survives an empty-prefix check and is cleared once a prefix is
		// checked.
		rate.setText("old");
		// an empty prefix is not looked up; a typed one clears the last result first
		checkrate.findViewById(R.id.checkrate_btn_checkrate).performClick();
		assertEquals("old", rate.getText().toString());
		((EditText) checkrate.findViewById(R.id.checkrate_prefix)).setText("0049");
		checkrate.findViewById(R.id.checkrate_btn_checkrate).performClick();
		assertEquals("", rate.getText().toString());
		checkrate.findViewById(R.id.checkrate_btn_cancel).performClick();
		assertTrue(checkrate.isFinishing());
	}
}
