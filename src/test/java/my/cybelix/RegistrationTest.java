/*
 * Checks registration: unregistering when the network is lost and registering again when it
 * returns, retry scheduling after failed refreshes, the mapping from error codes to messages, and
 * how the settings file is read. The failure tests feed response codes straight into
 * PJSIPEventListener, as the SIP stack would, and then watch retryCount and the
 * autoRegisterHandler queue.
 */
package my.cybelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import my.cybelix.service.sip.PJSIPEventListener;
import my.cybelix.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(NewProcess.class)
public class RegistrationTest {
	private static ShadowConnectivityManager network() {
		return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	private static boolean registered() {
		return VippieApplication.getSipManager().isRegistered();
	}

	@Test
	public void networkLossUnregistersAndItsReturnRegistersAgain() {
		SignedIn.main();
		Application app = RuntimeEnvironment.getApplication();
		// Keeps the current network info so the same connection can be restored later.
		NetworkInfo connected = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network().setActiveNetworkInfo(null);
		// A null network together with EXTRA_NO_CONNECTIVITY is how the loss is announced.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		assertTrue(AndroidHost.runUntil(() -> !registered(), 10000));
		network().setActiveNetworkInfo(connected);
		// A connectivity broadcast without the extra announces that the network is back.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(AndroidHost.runUntil(RegistrationTest::registered, 15000));
	}

	@Test
	public void aFailedRegistrationIsRetriedAfter5sThen30sAndNotOffline() {
		SignedIn.main();
		// The stack reports the registration refresh timed out.
		new PJSIPEventListener().onCallStateChanged(408, null);
		AndroidHost.runUntil(() -> !registered(), 5000);
		// After one failure, the count is 1 and a message with what = 1 is queued to retry.
		assertEquals(1, VippieApplication.retryCount);
		assertTrue(VippieApplication.autoRegisterHandler.hasMessages(1));
		assertTrue(AndroidHost.runUntil(RegistrationTest::registered, 15000));
		// A successful registration resets the count to 0.
		assertEquals(0, VippieApplication.retryCount);

		// With the count forced to 5, the retry must still be pending after 29 seconds of looper
		// time, so the delay is longer than 29 seconds.
		VippieApplication.retryCount = 5;
		new PJSIPEventListener().onCallStateChanged(408, null);
		AndroidHost.runUntil(() -> !registered(), 5000);
		ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
		assertTrue(VippieApplication.autoRegisterHandler.hasMessages(1));
		assertTrue(AndroidHost.runUntil(RegistrationTest::registered, 15000));

		network().setActiveNetworkInfo(null);
		// With no network, a 503 queues no retry message.
		new PJSIPEventListener().onCallStateChanged(503, null);
		AndroidHost.runUntil(() -> !registered(), 5000);
		assertFalse(VippieApplication.autoRegisterHandler.hasMessages(1));
	}

	@Test
	public void errorCodesGiveTheirMessages() {
		SettingsManager settings = SettingsManager.getInstance();
		// 408 gives the TCP text under the default transport; transport 0 gives the UDP text and
		// transport 2 the generic one.
		assertEquals(R.string.regstate_server_error_tcp, VippieApplication.getRegistrationErrorRes(408)); // default transport TCP
		settings.setTransport(0);
		assertEquals(R.string.regstate_server_error_udp, VippieApplication.getRegistrationErrorRes(502));
		settings.setTransport(2);
		assertEquals(R.string.regstate_server_error, VippieApplication.getRegistrationErrorRes(408));
		// 503 reads as a blocked port while a network is present and as no internet once the
		// network is gone.
		assertEquals(R.string.regstate_service_unavailable_port_blocked, VippieApplication.getRegistrationErrorRes(503));
		network().setActiveNetworkInfo(null);
		assertEquals(R.string.regstate_service_unavailable_no_internet, VippieApplication.getRegistrationErrorRes(503));
		assertEquals(R.string.regstate_authentification_error, VippieApplication.getRegistrationErrorRes(403));
		// 123456 gives the deregistered message and 401 the unknown one, while 403 gives the
		// authentication error.
		assertEquals(R.string.regstate_deregistered_error, VippieApplication.getRegistrationErrorRes(123456));
		assertEquals(R.string.regstate_unknown_error, VippieApplication.getRegistrationErrorRes(401));
	}

	@Test
	public void theSettingsFileIsReadWithItsRules() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The file is key=value lines split at the first '=', so a=b stays the password; an
		// unknown key and a line with an empty key must not stop the rest from being read.
		try (FileOutputStream out = app.openFileOutput("settings", Context.MODE_PRIVATE)) {
			out.write(("settings_key_user_name=alice\nsettings_key_password=a=b\nsettings_key_unknown=x\n=y\n"
					+ "settings_key_sip_server=\nsettings_key_service_auto_start=false\nsettings_key_transport=0\n"
					+ "settings_key_version=1\n").getBytes("UTF-8"));
		}
		// Drops the cached instance so getInstance reads the file just written.
		SettingsManager.resetInstance();
		SettingsManager settings = SettingsManager.getInstance();
		assertEquals("alice", settings.getUserName());
		assertEquals("a=b", settings.getPassword());
		assertEquals("voip.example", settings.getServerAddress()); // an empty server gets the default
		assertTrue(settings.isAutoRegister()); // reset to true on every start
		// A version 1 file with transport 0 comes back as 1; after setTransport(0) and a reload it
		// stays 0, so the move happens only once.
		assertEquals(1, settings.getTransport()); // version 1 files move to TCP, once
		settings.setTransport(0);
		SettingsManager.resetInstance();
		assertEquals(0, SettingsManager.getInstance().getTransport());
		// The file has no was-registered flag, so there is no automatic sign-in.
		assertFalse(SettingsManager.getInstance().isAutoLogin()); // never registered
	}
}
