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
import my.cybelix.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(NewProcess.class)
public class MoreCallsTest {

	/** The native dialer's outgoing call as Android broadcasts it; returns the number it goes on with. */
	private static String nativeCall(String number) {
		final String[] result = {"unset"};
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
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
		assertNull(nativeCall("0123"));
		NativeCallmodeActivity chooser = Calls.open(NativeCallmodeActivity.class);
		assertTrue(Start.describe(chooser).contains("0123\n  " + chooser.getString(R.string.native_callmode_dialog_native)));
		chooser.onListItemClick(chooser.getListView(), null, 1, 1);
		assertNotNull(Calls.started(CallingActivity.class));
		assertTrue(Calls.waitState(Call.STATE_CONNECTED));
		assertEquals("tel:0123", Calls.active().getRemoteUri().getUri());
		// the native dialer's own call of the same number goes through
		assertEquals("0123", nativeCall("0123"));
	}

	@Test
	public void videoCallRunsWhenAVideoCodecIsOn() {
		DialerActivity dialer = Calls.dialer();
		((SettingsManager) VippieApplication.getSettings()).getSettings().getSetting("settings_key_H264_90000").setValue(true);
		Calls.dial(dialer, "0123");
		CallingActivity calling = Calls.open(CallingActivity.class);
		assertTrue(Calls.waitState(Call.STATE_CONNECTED));
		assertTrue(Calls.active().isVideoCall());
		// the screen shows the video content (the tree's VideoContent has no camera preview or renderer)
		assertTrue(AndroidHost.runUntil(() -> calling.videoContent.getVisibility() == View.VISIBLE, 5000));
	}

	@Test
	public void transferAsksTheDialerForANumberAndHandsTheCallOver() {
		DialerActivity dialer = Calls.dialer();
		Calls.dial(dialer, "0123");
		org.robolectric.android.controller.ActivityController<CallingActivity> screen =
				Robolectric.buildActivity(CallingActivity.class, Calls.started(CallingActivity.class)).setup();
		CallingActivity calling = screen.get();
		assertTrue(Calls.waitState(Call.STATE_CONNECTED));
		Call call = Calls.active();
		assertTrue(calling.onOptionsItemSelected(new RoboMenuItem(R.string.menu_transfer)));
		Intent getNumber = Calls.started(DialerActivity.class);
		assertEquals("ACTION_GET_NUMBER", getNumber.getAction());
		DialerActivity numberDialer = Robolectric.buildActivity(DialerActivity.class, getNumber).setup().get();
		Calls.dial(numberDialer, "0456");
		Intent back = Calls.started(CallingActivity.class);
		assertEquals("0456", back.getStringExtra("NUMBER"));
		// the stack reports how the call ended
		final String[] ended = new String[1];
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
		assertTrue(AndroidHost.runUntil(() -> call.getState() == Call.STATE_ENDED, 5000));
	}

	@Test
	public void callbackAndCheckrateOpenFromTheDialerMenuAndTakeTheirInput() {
		DialerActivity dialer = Calls.dialer();
		dialer.onOptionsItemSelected(new RoboMenuItem(R.id.dialer_menu_callback));
		CallbackActivity callback = Calls.open(CallbackActivity.class);
		assertFalse(callback.isFinishing());
		callback.findViewById(R.id.callback_btn_number_dst).performClick();
		Intent pick = Shadows.shadowOf(callback).getNextStartedActivityForResult().intent;
		assertEquals("my.cybelix.contacts.ContactsActivity", pick.getComponent().getClassName());
		Shadows.shadowOf(callback).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("uri", Uri.parse("sip:0456@voip.example")));
		EditText destination = (EditText) callback.findViewById(R.id.callback_edit_number_dst);
		assertEquals("0456@voip.example", destination.getText().toString());
		Calls.press(callback.findViewById(R.id.btn_callback_accept));
		assertEquals(callback.getString(R.string.callback_status_connecting), ((TextView) callback.findViewById(R.id.callback_status_text)).getText().toString());
		assertFalse(destination.isEnabled());
		Calls.press(callback.findViewById(R.id.btn_callback_endcall));
		assertTrue(destination.isEnabled());
		assertFalse(callback.findViewById(R.id.btn_callback_endcall).isEnabled());

		dialer.onOptionsItemSelected(new RoboMenuItem(R.id.dialer_menu_checkrate));
		CheckrateActivity checkrate = Calls.open(CheckrateActivity.class);
		TextView rate = (TextView) checkrate.findViewById(R.id.checkrate_info_rate_value);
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
