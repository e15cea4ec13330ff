/*
 * Checks how DialogManager queues notices and shows them only on a resumed screen that implements
 * DialogHost. The test resumes and pauses screens by calling onResumed and onPaused on the manager
 * directly, queues notices with addDialog, and reads what is on screen through shownMessage after
 * idling the main looper. Notices appear one at a time in the order added.
 */
package my.cybelix.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.jalvatra.util.Uri;

import my.cybelix.NewProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(NewProcess.class)
public class DialogManagerTest {
	/** A screen that takes the app's notices, as the tabs do. */
	public static class Host extends Activity implements DialogHost {
	}

	/**
	 * Idling the main looper first runs any posted show; a dialog that is missing or no longer
	 * showing reads as null.
	 */
	private static String shownMessage() {
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : Shadows.shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void noticesWaitForAHostShowOneAtATimeAndADismissedOneIsDropped() {
		DialogManager manager = DialogManager.getInstance();
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		// A plain Activity is not a DialogHost, so notices added while it is resumed stay queued.
		manager.onResumed(other);
		manager.addDialog(new VoiceMailDialog());
		manager.addDialog(new MissedCallDialog(new Uri[] {Uri.parse("sip:a@voip.example"), Uri.parse("sip:b@voip.example")}));
		assertNull(shownMessage());

		manager.onResumed(host);
		assertEquals(host.getString(my.cybelix.R.string.voice_mail_dialog_content), shownMessage());
		AlertDialog voiceMail = ShadowAlertDialog.getLatestAlertDialog();
		// leaving the screen closes the shown notice for good; the next waits for a host again
		manager.onPaused(host);
		assertFalse(voiceMail.isShowing());
		assertNull(shownMessage());
		manager.onResumed(host);
		assertEquals("You missed 2 calls.", shownMessage());
		AlertDialog missed = ShadowAlertDialog.getLatestAlertDialog();
		// Dismissing the last notice shows nothing new: the latest dialog is still the dismissed
		// one.
		missed.dismiss();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == missed);
		// another screen's pause does not take the host away
		manager.addDialog(new VoiceMailDialog());
		manager.onPaused(other);
		assertEquals(host.getString(my.cybelix.R.string.voice_mail_dialog_content), shownMessage());
	}
}
