/*
 * Checks which settings changes restart the SIP stack and which only re-register once the settings
 * screen closes. signIn hooks a listener that records the SIP manager's stop, start and
 * registration events. Each of three rounds builds a new SettingsActivity, edits one group of
 * preferences and destroys the screen, then reads the events and the stored settings.
 */
package my.cybelix.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import com.jalvatra.sip.SipListener;

import java.util.ArrayList;
import java.util.List;

import my.cybelix.AndroidHost;
import my.cybelix.NewProcess;
import my.cybelix.R;
import my.cybelix.SignedIn;
import my.cybelix.VippieApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(NewProcess.class)
public class SettingsActivityTest {
	/**
	 * Filled by the listener from the SIP manager's callbacks; cleared before each round so that
	 * each round's events stand alone.
	 */
	private final List<String> events = new ArrayList<String>();

	/** Signs in (SignedIn), then follows the SIP manager. */
	private void signIn() {
		SignedIn.main();
		VippieApplication.getSipManager().addListener(new SipListener() {
			public void onStop() { events.add("stop"); }
			public void onStart() { events.add("start"); }
			public void onRegistrationStarted() { events.add("register"); }
		});
	}

	@Test
	public void transportNatAndCodecChangesTakeEffectOnClose() throws Exception {
		signIn();
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
		PreferenceScreen ps = c.get().getPreferenceScreen();
		ListPreference transport = (ListPreference) ps.findPreference("settings_key_transport");
		assertEquals("01", transport.getValue());
		transport.setValue("0");
		// Picking "0" shows the UDP warning dialog at once, before the screen closes.
		assertEquals(c.get().getString(R.string.udp_warning_dialog_content),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// a screen opened from here (the guide, say) and closed again keeps the edit
		c.pause().resume();
		assertEquals("0", transport.getValue());
		// Only after destroy do the checks expect a stop and a restart of the stack, with the
		// transport then stored as 0.
		c.pause().stop().destroy();
		assertEquals("[stop, start]", events.toString());
		assertEquals(0, VippieApplication.getSettings().getTransport());

		events.clear();
		c = Robolectric.buildActivity(SettingsActivity.class).setup();
		ps = c.get().getPreferenceScreen();
		EditTextPreference stun = (EditTextPreference) ps.findPreference("settings_key_stun_server");
		// The STUN server field is disabled under the default NAT mode and enabled once mode 2 is
		// chosen.
		assertFalse(stun.isEnabled());
		((ListPreference) ps.findPreference("settings_key_nat_traversal")).setValue("2");
		assertTrue(stun.isEnabled());
		stun.setText("stun.own.example");
		c.pause().stop().destroy();
		assertEquals("[stop, start]", events.toString());
		assertEquals(2, VippieApplication.getSettings().getStunMode());
		assertEquals("stun.own.example", VippieApplication.getSettings().getStunServer());

		events.clear();
		c = Robolectric.buildActivity(SettingsActivity.class).setup();
		((CheckBoxPreference) c.get().getPreferenceScreen().findPreference("settings_key_G729")).setChecked(false);
		((CheckBoxPreference) c.get().getPreferenceScreen().findPreference("settings_key_speex_16000")).setChecked(false);
		c.pause().stop().destroy();
		// re-registered, not restarted
		assertTrue(AndroidHost.runUntil(() -> events.contains("register"), 10000));
		assertFalse(events.toString(), events.contains("stop"));
		// the stack got each codec's priority from its tick: 0 drops a codec
		java.lang.reflect.Field stack = Class.forName("com.jalvatra.pjsipwrapper.PJSIPWrapper").getDeclaredField("codecPriorities");
		stack.setAccessible(true);
		java.util.Map<?, ?> priorities = (java.util.Map<?, ?>) stack.get(null);
		assertEquals(0, priorities.get("G729"));
		assertEquals(0, priorities.get("speex/16000"));
		// Codecs left ticked keep a nonzero priority.
		assertEquals(32, priorities.get("G722/16000"));
		assertEquals(96, priorities.get("PCMU/8000"));
	}
}
