/*
 * Walks the settings screen's entries one by one: each is clicked through its own click listener,
 * and the intent it starts is checked or opened with Start.start. The user name is set first
 * because the my-account page's Authorization header is built from it. Later entries check a sync
 * request on the app's account, a ringtone coming back from the system picker, the log dialog, and
 * the exit entry finishing the screen.
 */
package my.cybelix.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.view.View;
import android.widget.TextView;

import biz.source_code.base64Coder.Base64Coder;

import my.cybelix.AndroidHost;
import my.cybelix.LoginActivity;
import my.cybelix.NewProcess;
import my.cybelix.R;
import my.cybelix.Start;
import my.cybelix.VippieApplication;
import my.cybelix.guide.TopicViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWebView;

@RunWith(NewProcess.class)
public class SettingsEntriesTest {
	private static void click(PreferenceScreen screen, String key) {
		Preference p = screen.findPreference(key);
		// Calls the listener directly, so a preference without one would throw a
		// NullPointerException; the ringtone entry is opened with onItemClick instead.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	@Test
	public void entriesOpenTheirScreens() throws Exception {
		VippieApplication.getSettings().getSettings().setStringSetting("settings_key_user_name", "alice");
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = c.get();
		PreferenceScreen ps = settings.getPreferenceScreen();

		click(ps, "settings_key_account");
		Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
		// The account entry is expected to start with start_mode 1, and the sign-in screen opened
		// with it shows its sign-in button.
		assertEquals(1, next.getIntExtra("start_mode", 0));
		LoginActivity login = (LoginActivity) Start.start(next);
		assertEquals(View.VISIBLE, login.findViewById(R.id.sign_in_sign_in).getVisibility());

		click(ps, "settings_key_my_account");
		TopicViewerActivity account = (TopicViewerActivity) Start.start(Shadows.shadowOf(settings).getNextStartedActivity());
		ShadowWebView web = Shadows.shadowOf((WebView) account.findViewById(R.id.guide_topic_webview));
		assertEquals("https://www.voip.example/mportal/doAccountSummary.do", web.getLastLoadedUrl());
		// The header is Basic with the Base64 of "alice@" plus the domain only, with no password
		// part.
		assertEquals("Basic " + Base64Coder.encodeString("alice@" + VippieApplication.getSettings().getDomain()),
				web.getLastAdditionalHttpHeaders().get("Authorization"));

		click(ps, "settings_key_about");
		Activity about = Start.start(Shadows.shadowOf(settings).getNextStartedActivity());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_info)).getText().toString());

		click(ps, "settings_key_nab_phone_sync");
		assertEquals(android.provider.Settings.ACTION_SYNC_SETTINGS, Shadows.shadowOf(settings).getNextStartedActivity().getAction());

		// the manual sync asks Android to sync the app's account (the sync itself is the sync adapter's)
		Account app = new Account("alice", settings.getString(R.string.account_type));
		Shadows.shadowOf(AccountManager.get(settings)).addAccount(app);
		ContentResolver.setMasterSyncAutomatically(true);
		ContentResolver.setSyncAutomatically(app, ContactsContract.AUTHORITY, true);
		click(ps, "settings_key_nab_manual_sync");
		assertEquals(1, ShadowContentResolver.getStatus(app, ContactsContract.AUTHORITY).syncRequests);

		// a ringtone picked in the system picker reaches the app's settings
		Preference ringtone = ps.findPreference("settings_key_ringtone");
		// Opened through its list position, which indexOf finds among the screen's top-level
		// preferences.
		ps.onItemClick(null, null, indexOf(ps, ringtone), 0);
		ShadowActivity.IntentForResult picker = Shadows.shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		// Delivered as the picker's result with RESULT_OK; the picked URI is then expected back
		// from the app's settings.
		Shadows.shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone, VippieApplication.getSettings().getRingtone());

		click(ps, "settings_key_systemlog");
		assertEquals(settings.getString(R.string.log_dialog_title),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		click(ps, "settings_key_exit_app");
		// Finishing is checked after posted work has been allowed to run for 200 ms.
		AndroidHost.run(200);
		assertTrue(settings.isFinishing());
	}

	/**
	 * Compares by identity and looks only at the screen's direct children, so a preference inside
	 * a category gives -1.
	 */
	private static int indexOf(PreferenceScreen ps, Preference p) {
		for (int i = 0; i < ps.getPreferenceCount(); i++) {
			if (ps.getPreference(i) == p) {
				return i;
			}
		}
		return -1;
	}
}
