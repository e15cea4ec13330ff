/*
 * Checks what the app does on a boot broadcast. With credentials and the was-registered flag
 * saved, it starts MainBackground, which finishes at once while registration goes on. Without a
 * sign-in, no activity starts. bootAndNextActivity sends the broadcast and drives the host until
 * an activity start appears.
 */
package my.cybelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import my.cybelix.settings.SettingsEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(NewProcess.class)
public class BackgroundStartTest {
	private static Intent bootAndNextActivity() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it found; if nothing starts within
		// 5 seconds, null is returned.
		AndroidHost.runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5000);
		return next[0];
	}

	@Test
	public void bootRegistersInTheBackgroundForAnAccountSignedInBefore() {
		// The settings file as a signed-in session leaves it.
		LoginActivity.saveCredentials("alice", "secret");
		SettingsEditor editor = VippieApplication.getSettings().getSettings();
		editor.setBooleanSetting("settings_key_was_registered", true);
		editor.saveSettings();
		// Drops the in-memory settings so the next read comes from the file, as after a reboot.
		VippieApplication.resetSettings();

		Intent next = bootAndNextActivity();
		assertEquals(MainBackground.class.getName(), next.getComponent().getClassName());
		// The background screen finishes itself right away; registration must still complete
		// within 10 seconds.
		MainBackground background = (MainBackground) Start.start(next);
		assertTrue(background.isFinishing());
		assertTrue(AndroidHost.runUntil(() -> VippieApplication.getSipManager().isRegistered(), 10000));
	}

	@Test
	public void bootDoesNothingWithoutASignIn() {
		// Null means the 5-second wait ran out without any activity being started.
		assertNull(bootAndNextActivity());
		assertFalse(VippieApplication.getSipManager().isRegistered());
	}
}
