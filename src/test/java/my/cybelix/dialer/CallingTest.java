/*
 * Exercises calls end to end through the dialer, the calling screen and the incoming call dialog,
 * using AndroidHost.runUntil to wait for states that change asynchronously. A call to the
 * account's own address creates both the outgoing and the incoming side of one line. That lets the
 * tests answer, reject, switch between and hang up calls, and check hold, mute, speaker, DTMF,
 * volume keys, the ringtone, the quality hint and headset hook broadcasts.
 */
package my.cybelix.dialer;

import static my.cybelix.dialer.Calls.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.jalvatra.sip.Call;
import com.jalvatra.sip.IAudioManager;

import my.cybelix.AndroidHost;
import my.cybelix.NewProcess;
import my.cybelix.R;
import my.cybelix.Start;
import my.cybelix.VippieApplication;
import my.cybelix.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(NewProcess.class)
public class CallingTest {

	/**
	 * The SIP manager's audio manager, which holds the mute and speaker state that the buttons
	 * set.
	 */
	private static IAudioManager audio() {
		return VippieApplication.getSipManager().getAudioManager();
	}

	/**
	 * Whether one of the calling screen's toggle buttons shows as checked.
	 */
	private static boolean checked(CallingActivity calling, int id) {
		return ((ToggleButton) calling.findViewById(id)).isChecked();
	}

	@Test
	public void connectedCallHoldsMutesSpeaksSendsDigitsAndEnds() {
		DialerActivity dialer = Calls.dialer();
		Calls.dial(dialer, "0123");
		CallingActivity calling = Calls.open(CallingActivity.class);
		assertTrue(Calls.waitState(Call.STATE_CONNECTED));
		Call call = Calls.active();
		View hold = calling.findViewById(R.id.btn_calling_hold);
		// Hold stays disabled until the call connects, so the test waits for it.
		assertTrue(AndroidHost.runUntil(hold::isEnabled, 5000));
		press(hold);
		// Holding is asynchronous: the media state changes to 2 and the hold flag follows, and the
		// button's checked state catches up later.
		assertTrue(AndroidHost.runUntil(() -> call.getMediaState() == 2, 5000));
		assertTrue(call.isOnHold());
		assertTrue(AndroidHost.runUntil(() -> checked(calling, R.id.btn_calling_hold), 5000));
		press(hold);
		// A second press resumes the call: the media state returns to 1 and the call is no longer
		// on hold.
		assertTrue(AndroidHost.runUntil(() -> call.getMediaState() == 1, 5000));
		assertFalse(call.isOnHold());
		press(calling.findViewById(R.id.btn_calling_mute));
		// Mute and speaker take effect by the time press returns, so they are asserted without
		// waiting.
		assertTrue(audio().isMuted());
		press(calling.findViewById(R.id.btn_calling_speaker));
		assertTrue(audio().isSpeakerOn());
		// the in-call dialpad sends each key as DTMF
		press(calling.findViewById(R.id.btn_calling_dialpad));
		assertEquals(View.VISIBLE, calling.dialpadContent.getVisibility());
		press(calling.dialpadContent.findViewById(R.id.dialpad_btn_5));
		// the digit went through the service to the stack (SipCall keeps the digits sent as its name)
		assertEquals("5", call.getName());
		// volume keys are taken by the call's audio
		assertTrue(calling.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(calling.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		// Back first closes the open dialpad instead of leaving the screen.
		calling.onBackPressed();
		assertEquals(View.GONE, calling.dialpadContent.getVisibility());
		press(calling.findViewById(R.id.btn_calling_endcall));
		assertTrue(AndroidHost.runUntil(calling::isFinishing, 8000));
	}

	@Test
	public void incomingCallRingsWithTheChosenRingtone() {
		android.net.Uri tone = android.net.Uri.parse("content://media/internal/audio/media/7");
		// Registers media info for the tone with the MediaPlayer shadow so that players can load
		// it.
		DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), tone);
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo());
		// Collects the shadow of every MediaPlayer created; a copy-on-write list lets the wait
		// condition iterate while players are being added.
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		DialerActivity dialer = Calls.dialer();
		// The chosen ringtone is set before dialing.
		VippieApplication.getSettings().setRingtone(tone);
		Calls.dial(dialer, "alice@voip.example");
		Calls.open(IncomingCallDialog.class);
		// the caller's ringback and the called side's ringtone both load the chosen tone
		assertTrue(AndroidHost.runUntil(() -> players.stream().filter(p -> source.equals(p.getDataSource())).count() == 2, 5000));
	}

	@Test
	public void callToTheOwnAddressRingsInAndAnswerOpensTheCallingScreen() {
		DialerActivity dialer = Calls.dialer();
		Calls.dial(dialer, "alice@voip.example");
		CallingActivity caller = Calls.open(CallingActivity.class);
		IncomingCallDialog incoming = Calls.open(IncomingCallDialog.class);
		assertEquals("alice@voip.example", String.valueOf(((TextView) incoming.findViewById(R.id.incoming_call_dialog_number)).getText()));
		// Dialing the account's own address yields two calls: the outgoing one and its incoming
		// end.
		assertEquals(2, VippieApplication.getSipManager().getCallsManager().getCallsCount());
		// hold is offered only on a connected call
		assertFalse(caller.findViewById(R.id.btn_calling_hold).isEnabled());
		Call ringing = Calls.active();
		// Pressing the disabled hold button leaves the ringing call off hold.
		press(caller.findViewById(R.id.btn_calling_hold));
		AndroidHost.run(300);
		assertFalse(ringing.isOnHold());
		// Accepting closes the dialog, starts the calling screen and connects the call, after
		// which hold becomes enabled.
		incoming.findViewById(R.id.btn_calling_accept).performClick();
		assertTrue(incoming.isFinishing());
		assertNotNull(Calls.started(CallingActivity.class));
		assertTrue(AndroidHost.runUntil(() -> ringing.isConnected(), 5000));
		assertTrue(AndroidHost.runUntil(caller.findViewById(R.id.btn_calling_hold)::isEnabled, 5000));
		// the quality monitor of the confirmed call rates it and shows its hint
		TextView quality = (TextView) caller.findViewById(R.id.call_quality_description);
		assertTrue(AndroidHost.runUntil(() -> quality.getText().length() > 0, 8000));
		assertEquals(caller.getString(R.string.call_quality_desc_good), String.valueOf(quality.getText()));
	}

	@Test
	public void callsAreListedWithTheirStatesAndATapSwitchesToTheTappedOne() {
		DialerActivity dialer = Calls.dialer();
		Calls.dial(dialer, "alice@voip.example");
		CallingActivity caller = Calls.open(CallingActivity.class);
		Calls.open(IncomingCallDialog.class).findViewById(R.id.btn_calling_accept).performClick();
		ListView list = (ListView) caller.findViewById(R.id.calls_list_list);
		assertTrue(AndroidHost.runUntil(() -> list.getCount() == 2 && Calls.active().isConnected(), 5000));
		java.util.List<Call> calls = VippieApplication.getSipManager().getCallsManager().getCalls();
		// Picks the index of the call that is not active, so the tap has to switch calls.
		int tapped = calls.indexOf(Calls.active()) == 0 ? 1 : 0;
		list.performItemClick(null, tapped, tapped);
		// The tapped call becomes active and off hold, and the other row then shows the hold
		// state.
		assertTrue(AndroidHost.runUntil(() -> Calls.active() == calls.get(tapped) && !calls.get(tapped).isOnHold(), 5000));
		assertTrue(AndroidHost.runUntil(() -> rowState(list, 1 - tapped).equals(caller.getString(R.string.call_state_hold)), 5000));
		// both calls are the two ends of one line here, so the tapped one is held by its other end
		assertEquals(caller.getString(R.string.call_state_remote_hold), rowState(list, tapped));
	}

	/**
	 * Builds a fresh row view for the position, with no view to reuse, and reads its state label.
	 */
	private static String rowState(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.calls_list_row_state)).getText().toString();
	}

	@Test
	public void rejectedCallEndsAndTheCallerIsToldTheLineIsBusy() {
		DialerActivity dialer = Calls.dialer();
		Calls.dial(dialer, "alice@voip.example");
		CallingActivity caller = Calls.open(CallingActivity.class);
		IncomingCallDialog incoming = Calls.open(IncomingCallDialog.class);
		incoming.findViewById(R.id.btn_calling_endcall).performClick();
		assertTrue(AndroidHost.runUntil(incoming::isFinishing, 5000));
		assertTrue(AndroidHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		AlertDialog ended = ShadowAlertDialog.getLatestAlertDialog();
		// rejecting answers 486 Busy Here
		assertEquals(caller.getString(R.string.call_end_busy), String.valueOf(Shadows.shadowOf(ended).getMessage()));
		// The neutral button closes the notice; after that the caller's screen finishes and no
		// calls remain.
		ended.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(AndroidHost.runUntil(caller::isFinishing, 2000));
		assertEquals(0, VippieApplication.getSipManager().getCallsManager().getCallsCount());
	}

	@Test
	public void headsetHookAnswersTheIncomingCallAndHangsUpTheCallingOne() {
		DialerActivity dialer = Calls.dialer();
		Calls.dial(dialer, "alice@voip.example");
		assertNotNull(Calls.started(CallingActivity.class));
		// Builds the dialog from the intent the app started and takes it through setup to the
		// resumed state.
		ActivityController<IncomingCallDialog> incoming =
				Robolectric.buildActivity(IncomingCallDialog.class, Calls.started(IncomingCallDialog.class)).setup();
		// a key up alone (a press begun before the dialog) leaves the call ringing
		hook(KeyEvent.ACTION_UP);
		assertFalse(incoming.get().isFinishing());
		// one press (down, then up) answers and nothing more
		hook(KeyEvent.ACTION_DOWN);
		hook(KeyEvent.ACTION_UP);
		assertTrue(AndroidHost.runUntil(incoming.get()::isFinishing, 5000));
		assertTrue(AndroidHost.runUntil(() -> Calls.active() != null && Calls.active().isConnected(), 5000));
		// the answered call's own screen is resumed now, and the finished dialog takes no keys:
		// a key up alone leaves the call, the next press ends it
		CallingActivity answered = Calls.open(CallingActivity.class);
		hook(KeyEvent.ACTION_UP);
		assertTrue(Calls.active().isConnected());
		hook(KeyEvent.ACTION_DOWN);
		assertTrue(AndroidHost.runUntil(() -> VippieApplication.getSipManager().getCallsManager().getCallsCount() == 0, 5000));
		// The test built this dialog's controller, so it takes the dialog through pause, stop and
		// destroy itself.
		incoming.pause().stop().destroy();
	}

	/**
	 * Sends a headset hook key event with the given action as an ordered media button broadcast,
	 * then runs the host for 200 ms so it can be handled.
	 */
	private static void hook(int action) {
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
		button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(button, null);
		AndroidHost.run(200);
	}
}
