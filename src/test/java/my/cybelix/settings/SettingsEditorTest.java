/*
 * Checks the app's own settings file, "settings" in the app's files directory, which file() reads
 * whole as UTF-8 text. The first test expects the first SettingsManager.getInstance to write the
 * defaults, with version 2, at once. The second opens the debug screen, which copies settings into
 * the default SharedPreferences and writes edits back to the file when it is destroyed.
 */
package my.cybelix.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import my.cybelix.NewProcess;
import my.cybelix.VippieApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(NewProcess.class)
public class SettingsEditorTest {
	private static String file(Context context) throws Exception {
		// Lines are key=value ending in \n, which is why the checks include the newline: it keeps
		// a value from matching as the prefix of a longer one.
		return new String(Files.readAllBytes(context.getFileStreamPath("settings").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void firstStartWritesTheDefaultsWithTheCurrentVersion() throws Exception {
		Context context = VippieApplication.getAppContext();
		// first start: defaults, written at once with the current version
		SettingsManager fresh = SettingsManager.getInstance();
		assertEquals(1, fresh.getTransport());
		assertEquals(0, fresh.getStunMode());
		assertTrue(file(context).contains("settings_key_version=2\n"));
		assertTrue(file(context).contains("settings_key_sip_server=voip.example\n"));
		// (the rules for a stored file are in RegistrationTest)
	}

	@Test
	public void debugScreenCopiesSettingsToThePreferencesAndBack() throws Exception {
		Context context = VippieApplication.getAppContext();
		SettingsManager settings = SettingsManager.getInstance();
		// Set before the screen opens, so there is a password that could have been copied.
		settings.getSettings().setStringSetting("settings_key_password", "secret");
		ActivityController<SettingsDebugActivity> c = Robolectric.buildActivity(SettingsDebugActivity.class).setup();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// persistent values are copied, with ints as text; the account's secrets are not
		assertEquals("voip.example", prefs.getString("settings_key_sip_server", null));
		assertEquals("5060", prefs.getString("settings_key_sip_port", null));
		assertFalse(prefs.contains("settings_key_password"));
		((EditTextPreference) c.get().getPreferenceScreen().findPreference("settings_key_sip_server")).setText("sip.other.example");
		c.pause().stop().destroy();
		assertTrue(file(context).contains("settings_key_sip_server=sip.other.example\n"));
		// Writing the edited preferences back leaves the password in place, although it was never
		// among them.
		assertEquals("secret", settings.getPassword());
	}
}
