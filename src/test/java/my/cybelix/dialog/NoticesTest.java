package my.cybelix.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.ContactsContract;

import com.jalvatra.history.HistoryRecord;
import com.jalvatra.util.Uri;

import my.cybelix.AndroidHost;
import my.cybelix.NewProcess;
import my.cybelix.R;
import my.cybelix.SignedIn;
import my.cybelix.VippieApplication;
import my.cybelix.service.sip.PJSIPEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Service notices reach the app as SIP MESSAGEs: the SIP stack's message event (what the stack
 * calls when a MESSAGE arrives from the provider's server) -> the service's broadcast -> the
 * messages manager -> the content handler for the notice's type.
 */
@RunWith(NewProcess.class)
public class NoticesTest {
	private static void arrives(String contentType, String body) {
		new PJSIPEventListener().onCallMedia("sip:notices@voip.example", contentType,
				new String[] {"Content-Type: " + contentType}, body, "id-" + body.hashCode());
	}

	private static AlertDialog shown(int title, Dialog before) {
		final AlertDialog[] dialog = new AlertDialog[1];
		AndroidHost.runUntil(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != before && dialog[0] != null
				&& dialog[0].isShowing(), 10000);
		assertEquals(VippieApplication.getAppContext().getString(title), Shadows.shadowOf(dialog[0]).getTitle().toString());
		return dialog[0];
	}

	@Test
	public void noticesShowOverTheAppsScreensAndPushRequestsASync() {
		SignedIn.main();

		arrives("application/fs-service+xml", "<fs-service action=\"servicenoti-indicate\"><mcn>"
				+ "<mcn-data sender_sip=\"sip:bob@voip.example\" time=\"2026-12-16T10:00:00GMT\"/></mcn></fs-service>");
		arrives("application/vnd.oma.push", "<ums-service action=\"notification\"><ni>"
				+ "<ni-data sender=\"sip:voicemail@voip.example\" time=\"2026-12-16T10:01:00GMT\"/></ni></ums-service>");

		AlertDialog missed = shown(R.string.miss_call_dialog_title, null);
		HistoryRecord[] bob = VippieApplication.getCallsLog().getRecordsFor(Uri.parse("sip:bob@voip.example"));
		assertEquals(1, bob.length);
		// one dialog at a time: the voice mail notice waits until the missed-call one is closed
		AndroidHost.run(200);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == missed);
		missed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shown(R.string.voice_mail_dialog_title, missed);

		// the address book server's push is handed to the sync of the app's account
		Context context = VippieApplication.getAppContext();
		Account app = new Account("alice", context.getString(R.string.account_type));
		Shadows.shadowOf(AccountManager.get(context)).addAccount(app);
		ContentResolver.setMasterSyncAutomatically(true);
		ContentResolver.setSyncAutomatically(app, ContactsContract.AUTHORITY, true);
		int before = ShadowContentResolver.getStatus(app, ContactsContract.AUTHORITY, true).syncRequests;
		arrives("application/vnd.oma.push", "<nab-service action=\"notification-indicate\">"
				+ "<ni-data init-client=\"another-device\"/></nab-service>");
		assertTrue(AndroidHost.runUntil(
				() -> ShadowContentResolver.getStatus(app, ContactsContract.AUTHORITY).syncRequests == before + 1, 10000));
	}
}
