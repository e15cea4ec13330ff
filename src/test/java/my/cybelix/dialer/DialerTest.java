/*
 * Drives the signed-in dialpad tab through the Calls helpers and checks what follows: placing and
 * ending a call, key tones, vibration and long presses, error toasts, the SMS and menu shortcuts,
 * and the voicemail notice. Each test gets its dialer from Calls.dialer, acts with presses or
 * direct dialpad calls, then waits with AndroidHost.runUntil, since registration, call states and
 * notices arrive asynchronously. Started screens are taken from the queue Calls.started keeps, so
 * an intent a test does not take stays there for a later call.
 */
package my.cybelix.dialer;

import static my.cybelix.dialer.Calls.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.TextView;

import com.jalvatra.sip.Call;
import com.jalvatra.sip.SipListener;

import my.cybelix.AndroidHost;
import my.cybelix.Main;
import my.cybelix.SignedIn;
import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.guide.TopicViewerActivity;
import my.cybelix.messages.MessagesActivity;
import my.cybelix.settings.SettingsActivity;
import my.cybelix.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import my.cybelix.NewProcess;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(NewProcess.class)
public class DialerTest {

	/**
	 * Reads the digits the dialpad holds, which the assertions compare after presses, deletes and
	 * a finished call.
	 */
	private static String number(DialerActivity dialer) {
		return dialer.dialpad.getNumber();
	}

	@Test
	public void typedNumberIsCalledAndTheCallingScreenFollowsTheCall() {
		// Calls.dialer installs the contacts host and signs in before switching to the dialpad
		// tab, so account status and registration start from here.
		DialerActivity dialer = Calls.dialer();
		// The wait's result is ignored and checked on the next line, so a timeout fails showing
		// the actual status text.
		AndroidHost.runUntil(() -> "alice".equals(statusText(dialer)), 5000);
		assertEquals("alice", statusText(dialer));
		press(dialer.findViewById(R.id.dialpad_btn_2));
		press(dialer.findViewById(R.id.dialpad_btn_3));
		press(dialer.findViewById(R.id.dialpad_btn_call));
		CallingActivity calling = Calls.open(CallingActivity.class);
		assertTrue(Calls.waitState(Call.STATE_CONNECTED));
		// The typed digits reach the stack as a tel URI: "23" becomes "tel:23".
		assertEquals("tel:23", Calls.active().getRemoteUri().getUri());
		// The screen's description must show the number and a running timer; the description is
		// also the failure message, so a mismatch prints what was on screen.
		assertTrue(my.cybelix.Start.describe(calling),
				AndroidHost.runUntil(() -> my.cybelix.Start.describe(calling).contains("\n  23\n  00:0"), 5000));
		press(calling.findViewById(R.id.btn_calling_endcall));
		assertTrue(AndroidHost.runUntil(calling::isFinishing, 8000));
		// Ending the call must leave no calls in the manager and an empty dialpad.
		assertEquals(0, VippieApplication.getSipManager().getCallsManager().getCallsCount());
		assertEquals("", number(dialer));
	}

	private static android.media.SoundPool sounds(DialerActivity dialer) {
		// The sound pool is read from button 1; it is null once key tones are off, which the next
		// test relies on.
		return ((my.cybelix.dialer.widget.buttons.DialpadButton) dialer.findViewById(R.id.dialpad_btn_1)).getSoundPool();
	}

	private static String statusText(DialerActivity dialer) {
		// String.valueOf turns the CharSequence into a String for equals and gives "null" instead
		// of throwing when there is no text.
		return String.valueOf(((TextView) dialer.statusBar.findViewById(R.id.status_account)).getText());
	}

	@Test
	public void keysTypeDeleteClearAndCycleWithToneAndVibration() {
		Main main = SignedIn.main();
		DialerActivity dialer = Calls.dialer(main);
		Vibrator vibrator = (Vibrator) dialer.getSystemService(Context.VIBRATOR_SERVICE);
		press(dialer.findViewById(R.id.dialpad_btn_1));
		// One press must both start the vibrator and play that key's own tone resource.
		assertTrue(Shadows.shadowOf(vibrator).isVibrating());
		assertTrue(Shadows.shadowOf(sounds(dialer)).wasResourcePlayed(R.raw.btn_1));
		press(dialer.findViewById(R.id.dialpad_btn_5));
		// Backspace removes the last digit: "15" becomes "1".
		press(dialer.findViewById(R.id.dialpad_btn_bckspace));
		assertEquals("1", number(dialer));
		// a held 0 turns into + after 600 ms
		View zero = dialer.findViewById(R.id.dialpad_btn_0);
		// Touch down alone types 0 at once, so "1" reads "10" before the hold turns it into "1+".
		Calls.down(zero);
		assertEquals("10", number(dialer));
		assertTrue(AndroidHost.runUntil(() -> "1+".equals(number(dialer)), 5000));
		Calls.up(zero);
		// Letting 100 ms pass after release shows the lift adds no further character.
		AndroidHost.run(100);
		assertEquals("1+", number(dialer));
		dialer.findViewById(R.id.dialpad_btn_bckspace).performLongClick();
		assertEquals("", number(dialer));
		// vibration and key tones follow the settings when the dialpad comes back
		SettingsManager settings = (SettingsManager) VippieApplication.getSettings();
		settings.getSettings().getSetting("settings_key_vibration").setValue(false);
		settings.getSettings().getSetting("settings_key_keytones").setValue(false);
		// Leaving the tab and returning makes the dialpad take up the changed settings; pressing 7
		// then must neither vibrate nor create a sound pool.
		main.getTabHost().setCurrentTabByTag("TAB_CALLSLOG");
		Calls.dialer(main);
		AndroidHost.run(700);
		press(dialer.findViewById(R.id.dialpad_btn_7));
		assertFalse(Shadows.shadowOf(vibrator).isVibrating());
		assertEquals(null, sounds(dialer));
	}

	@Test
	public void emptyBadAndUnregisteredNumbersShowTheirToasts() {
		DialerActivity dialer = Calls.dialer();
		// an empty dialpad parses to no known address, as a bad number does
		press(dialer.findViewById(R.id.dialpad_btn_call));
		assertEquals(dialer.getString(R.string.unknown_uri_error), ShadowToast.getTextOfLatestToast());
		// The reset clears the first toast, so the next assertion passes only if the bad number
		// shows its own.
		ShadowToast.reset();
		Calls.dial(dialer, "no number");
		assertEquals(dialer.getString(R.string.unknown_uri_error), ShadowToast.getTextOfLatestToast());
		VippieApplication.unregisterSip();
		// The wait lets unregistration take effect, so the next dial meets the unregistered state
		// and gets the registration error toast instead of a call.
		AndroidHost.runUntil(() -> !VippieApplication.getSipManager().isRegistered(), 5000);
		Calls.dial(dialer, "23");
		assertEquals(dialer.getString(R.string.regstate_default_error), ShadowToast.getTextOfLatestToast());
		assertEquals(null, Calls.active());
	}

	@Test
	public void smsOpensANewMessageAndTheMenuOpensAccountAndPreferences() {
		DialerActivity dialer = Calls.dialer();
		dialer.dialpad.setNumber("0123");
		press(dialer.findViewById(R.id.dialpad_btn_sms));
		Intent sms = Calls.started(MessagesActivity.class);
		assertNotNull(sms);
		// The number set directly on the dialpad reaches the messages screen as "tel:0123" in
		// EXTRA_ADDRESS.
		assertEquals("tel:0123", sms.getStringExtra("EXTRA_ADDRESS"));
		dialer.onOptionsItemSelected(new RoboMenuItem(R.id.messages_account_details));
		assertNotNull(Calls.started(TopicViewerActivity.class));
		dialer.onOptionsItemSelected(new RoboMenuItem(R.id.dialer_menu_preferences));
		assertNotNull(Calls.started(SettingsActivity.class));
	}

	/**
	 * Dials the signed-in account's own address; the calling screen's intent is only taken off the
	 * queue, and the call that comes back in is refused with the dialog's end button.
	 */
	private static void refusedCallToSelf(DialerActivity dialer) {
		Calls.dial(dialer, "alice@voip.example");
		Calls.started(CallingActivity.class);
		Calls.open(IncomingCallDialog.class).findViewById(R.id.btn_calling_endcall).performClick();
	}

	@Test
	public void voicemailNoticeShowsTheCountAndItsButtonDialsTheVoicemailNumber() {
		DialerActivity dialer = Calls.dialer();
		// a refused call leaves a voice message; the mailbox's notice reaches the dialpad
		refusedCallToSelf(dialer);
		// The notice arrives asynchronously, so the test waits for the dialog field to be set and
		// shown.
		assertTrue(AndroidHost.runUntil(() -> dialer.newMessagesDialog != null && dialer.newMessagesDialog.isShowing(), 5000));
		assertTrue(String.valueOf(Shadows.shadowOf(dialer.newMessagesDialog).getMessage()).contains("1"));
		// With no voicemail number set, the positive button shows the empty-number toast instead
		// of dialing.
		dialer.newMessagesDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		AndroidHost.run(100);
		assertEquals(dialer.getString(R.string.empty_voice_number_error), ShadowToast.getTextOfLatestToast());
		// the number is set on the settings screen, whose close registers again
		boolean[] registered = new boolean[1];
		VippieApplication.getSipManager().addListener(new SipListener() {
			// Only a result of 200 counts; a later non-200 result sets the flag back to false.
			public void onRegistrationResult(int result, int previous) { registered[0] = result == 200; }
		});
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		((EditTextPreference) settings.get().getPreferenceScreen().findPreference("settings_key_voice")).setText("800");
		settings.pause().stop().destroy();
		assertTrue(AndroidHost.runUntil(() -> registered[0], 15000));
		refusedCallToSelf(dialer);
		// the mailbox keeps the first message: two now
		assertTrue(AndroidHost.runUntil(() -> dialer.newMessagesDialog != null && dialer.newMessagesDialog.isShowing()
				&& String.valueOf(Shadows.shadowOf(dialer.newMessagesDialog).getMessage()).contains("2"), 5000));
		// This time the positive button dials the configured number, so a calling screen starts
		// and the call connects to "tel:800".
		dialer.newMessagesDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		AndroidHost.run(100);
		assertNotNull(Calls.started(CallingActivity.class));
		assertTrue(Calls.waitState(Call.STATE_CONNECTED));
		assertEquals("tel:800", Calls.active().getRemoteUri().getUri());
	}
}
