/*
 * Checks the signed-in Main screen: four tabs, the dialpad first, and one status notification. The
 * back key sends the task to the back while no call is active, but reopens CallingActivity during
 * a call.
 */
package my.cybelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.sip.Call;
import com.jalvatra.util.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;

import my.cybelix.dialer.CallingActivity;

@RunWith(NewProcess.class)
public class MainTest {
	@Test
	public void signedInMainShowsFourTabsDialpadFirstAndTheStatusNotification() {
		Main main = SignedIn.main();
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		assertEquals("TAB_DIALPAD", main.getTabHost().getCurrentTabTag());
		assertTrue(Start.describe(main).contains("Dialpad"));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertTrue(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle().toString().contains("Cybelix"));
	}

	@Test
	public void backMovesTheTaskBackOrReopensTheActiveCall() {
		Main main = SignedIn.main();
		// Drains the queue of started activities so the next check sees only what the back key
		// started.
		while (shadowOf((Activity) main).getNextStartedActivity() != null) {
		}
		main.onBackPressed();
		// Back neither starts a screen nor finishes Main while no call is active.
		assertNull(shadowOf((Activity) main).getNextStartedActivity());
		assertTrue(!main.isFinishing());

		// Starts a call to a SIP URI and waits until the active call's state lies between CALLING
		// and CONNECTED, inclusive.
		VippieApplication.handleNumber(main, Uri.parse("sip:bob@voip.example"), 1);
		AndroidHost.runUntil(() -> {
			Call call = VippieApplication.getSipManager().getCallsManager().getActiveCall();
			return call != null && call.getState() >= Call.STATE_CALLING && call.getState() <= Call.STATE_CONNECTED;
		}, 10000);
		while (shadowOf((Activity) main).getNextStartedActivity() != null) {
		}
		main.onBackPressed();
		Intent next = shadowOf((Activity) main).getNextStartedActivity();
		// With a call in progress, back opens the calling screen instead.
		assertEquals(CallingActivity.class.getName(), next.getComponent().getClassName());
	}
}
