/*
 * Walks a log report from the sign-in menu to the SMTP server. A menu item opens a confirmation
 * dialog, its positive button starts LogCollectorInputActivity, and sending from there needs a
 * reply address. The send completes later, so the test waits up to 30 s for the sent toast before
 * reading GreenMail's received messages. startSmtp runs before the test, setting the process's
 * default TLS context and starting the server; stopSmtp shuts the server down after each test.
 */
package my.cybelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import my.cybelix.AndroidHost;
import my.cybelix.LoginActivity;
import my.cybelix.NewProcess;
import my.cybelix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Send logs, from the sign-in screen's menu to a served SMTP server: GreenMail listens as
 * mail.example (the hosts file) on the port the code uses, with TLS from the start and the account
 * the code logs in with; the client trusts GreenMail's test certificate (the JDK's TLS: Conscrypt off).
 */
@RunWith(NewProcess.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LogSendingTest {
	private GreenMail smtp;

	@Before
	public void startSmtp() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		// GreenMail's bundled PKCS12 store; the trust managers are built from it alone, so its
		// certificate is the only trust anchor.
		try (InputStream in = GreenMail.class.getResourceAsStream("/greenmail.p12")) {
			keys.load(in, "changeit".toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		// setDefault replaces the default context for the whole JVM, so every later default TLS
		// connection in this process trusts just that store.
		SSLContext.setDefault(tls);
		// SMTPS means TLS from the first byte, here on port 587 of the loopback address.
		smtp = new GreenMail(new ServerSetup(587, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		smtp.setUser("logsender@mail.example", "logsender@mail.example", "SMTP_PASSWORD_PLACEHOLDER");
		smtp.start();
	}

	@After
	public void stopSmtp() {
		smtp.stop();
	}

	@Test
	public void userSendsLogsFromTheSignInMenu() throws Exception {
		// A marker line in the app's own log, looked for later in app_log.txt.
		com.jalvatra.util.Log.i("a line of the app's own log");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Menu.FIRST picks the menu's first item, which the assertions below show is the send-logs
		// entry.
		login.onMenuItemSelected(0, new RoboMenuItem(Menu.FIRST));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.log_dialog_text), Shadows.shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = Shadows.shadowOf(login).getNextStartedActivity();

		LogCollectorInputActivity input = Robolectric.buildActivity(LogCollectorInputActivity.class, next).setup().get();
		((EditText) input.findViewById(R.id.description)).setText("Calls drop after a minute");
		input.findViewById(R.id.send_btn).performClick();
		// Without a reply address, the send is refused with an error toast and the screen stays
		// open.
		assertEquals(input.getString(R.string.log_input_error_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(input.isFinishing());
		((EditText) input.findViewById(R.id.email)).setText("bob@home.example");
		input.findViewById(R.id.send_btn).performClick();
		assertTrue(input.isFinishing());

		String sent = input.getString(R.string.log_sent_message);
		assertTrue(AndroidHost.runUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()), 30000));
		// The message at index 0 is the one inspected.
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("bob@home.example", mail.getReplyTo()[0].toString());
		// delivered to the recipient and, as the copy, to crashes@mail.example
		assertEquals(2, smtp.getReceivedMessages().length);
		Multipart parts = (Multipart) mail.getContent();
		List<String> names = new ArrayList<String>();
		String appLog = null;
		// Part 0 is the text with the description and is skipped here; the other parts are
		// attachments, whose names are sorted before the check so that their order does not
		// matter.
		for (int i = 1; i < parts.getCount(); i++) {
			Part part = parts.getBodyPart(i);
			names.add(part.getFileName());
			if ("app_log.txt".equals(part.getFileName())) {
				appLog = GreenMailUtil.getBody(part);
			}
		}
		assertTrue(GreenMailUtil.getBody(parts.getBodyPart(0)).contains("Calls drop after a minute"));
		names.sort(null);
		assertEquals("[app_log.txt, sys_log.txt]", names.toString());
		assertTrue(appLog, appLog.contains("a line of the app's own log"));

		// the reply address is remembered for the next time
		LogCollectorInputActivity again = Robolectric.buildActivity(LogCollectorInputActivity.class).setup().get();
		assertEquals("bob@home.example", ((EditText) again.findViewById(R.id.email)).getText().toString());
	}
}
