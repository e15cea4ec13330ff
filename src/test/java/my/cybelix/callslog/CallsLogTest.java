/*
 * Tests the calls-log tab end to end and from a seeded history store. The first test signs in,
 * makes real calls and sends a message through the Calls helpers, then reads the tab through
 * rows(). rows() renders each adapter position as text: a label line per day, then one "icon name
 * time" line per record. The second test fills VippieApplication's HistoryStore with dated records
 * and checks order, day labels, the view-by modes, the per-number log, the row menu and clearing.
 * rows() waits for the activity's entries field to be set, so viewBy sets it to null before
 * choosing a mode.
 */
package my.cybelix.callslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.jalvatra.history.HistoryStore;
import com.jalvatra.sip.Call;
import com.jalvatra.util.Uri;

import java.util.Calendar;
import java.util.Date;

import my.cybelix.AndroidHost;
import my.cybelix.ContactsHost;
import my.cybelix.Main;
import my.cybelix.NewProcess;
import my.cybelix.R;
import my.cybelix.SignedIn;
import my.cybelix.Start;
import my.cybelix.VippieApplication;
import my.cybelix.contacts.ContactInfoActivity;
import my.cybelix.dialer.Calls;
import my.cybelix.dialer.CallingActivity;
import my.cybelix.dialer.DialerActivity;
import my.cybelix.dialer.IncomingCallDialog;
import my.cybelix.messages.MessagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(NewProcess.class)
public class CallsLogTest {

	/**
	 * Choosing the tab first makes the tab host create its activity; only then can the local
	 * activity manager return it.
	 */
	private static CallsLogActivity log(Main main) {
		main.getTabHost().setCurrentTabByTag("TAB_CALLSLOG");
		return (CallsLogActivity) main.getLocalActivityManager().getActivity("TAB_CALLSLOG");
	}

	/** Each row as "icon name time" (the icon's resource name), a date label as "[day]". */
	static String rows(CallsLogActivity log) {
		// The adapter is read only after entries is non-null, or after five seconds if it stays
		// null.
		AndroidHost.runUntil(() -> log.entries != null, 5000);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < log.adapter.getCount(); i++) {
			android.view.View view = log.adapter.getView(i, null, log.getListView());
			// A position whose view is a bare TextView is a day label; every other position is a
			// call or message row with an icon, a name and a time.
			if (view instanceof android.widget.TextView) {
				out.append('[').append(((android.widget.TextView) view).getText()).append("]\n");
				continue;
			}
			android.widget.ImageView icon = (android.widget.ImageView) view.findViewById(R.id.calllog_row_icon);
			// The icon is named by the drawable resource it was created from, as Robolectric's
			// drawable shadow records it. For example, a row reads "ic_list_missed_call 0111
			// 08:00".
			out.append(log.getResources().getResourceEntryName(Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId()))
					.append(' ').append(((android.widget.TextView) view.findViewById(R.id.calllog_row_name)).getText())
					.append(' ').append(((android.widget.TextView) view.findViewById(R.id.calllog_row_date_time)).getText())
					.append('\n');
		}
		return out.toString();
	}

	@Test
	public void endedCallsAndMessagesAreListedAndATapCallsBack() {
		ContactsHost.install();
		Main main = SignedIn.main();
		DialerActivity dialer = Calls.dialer(main);
		Calls.dial(dialer, "0123");
		CallingActivity calling = Calls.open(CallingActivity.class);
		// The first call, to 0123, must connect before it is ended from the calling screen's end
		// button.
		assertTrue(Calls.waitState(Call.STATE_CONNECTED));
		Calls.press(calling.findViewById(R.id.btn_calling_endcall));
		AndroidHost.runUntil(() -> Calls.active() == null, 5000);
		// a call to the own address, refused: an outgoing and a missed call
		Calls.dial(dialer, "alice@voip.example");
		Calls.started(CallingActivity.class);
		// Calling the own address rings back on this device; ending the call from the incoming
		// dialog refuses it.
		Calls.open(IncomingCallDialog.class).findViewById(R.id.btn_calling_endcall).performClick();
		AndroidHost.runUntil(() -> Calls.active() == null, 5000);
		// a message to the own address, from the dialpad's SMS: sent and received
		Calls.type(dialer, "alice@voip.example");
		Calls.press(dialer.findViewById(R.id.dialpad_btn_sms));
		MessagesActivity chat = Calls.open(MessagesActivity.class);
		((android.widget.EditText) chat.findViewById(R.id.edt_message_content)).setText("hi");
		chat.findViewById(R.id.btn_message_send).performClick();
		HistoryStore store = VippieApplication.getCallsLog();
		// Waits until the store returns exactly two records for the queried range, so both sides
		// of the message are stored before the log is read.
		assertTrue(AndroidHost.runUntil(() -> store.getRecords(65536, 131071).length == 2, 5000));
		// the missed call is counted in the status notification until the log is opened
		assertTrue(AndroidHost.runUntil(() -> notificationText().contains("1 missed call"), 5000));
		CallsLogActivity log = log(main);
		String time = new java.text.SimpleDateFormat("HH:mm").format(new Date());
		// Every HH:mm in the rows is replaced by the current minute, so a run that crosses a
		// minute boundary still matches. The first line must be today's day label.
		String[] rows = rows(log).replaceAll("\\d\\d:\\d\\d", time).split("\n");
		assertEquals("[" + new java.text.SimpleDateFormat("dd MMMM yyyy").format(new Date()) + "]", rows[0]);
		// rows of the same second may come in either order
		java.util.Arrays.sort(rows, 1, rows.length);
		// Sorted as text, the icons order incoming before missed before outgoing. The two outgoing
		// alice rows are the refused call and the sent message.
		assertEquals(java.util.Arrays.asList(rows[0],
				"ic_list_incoming_call alice@voip.example " + time,
				"ic_list_missed_call alice@voip.example " + time,
				"ic_list_outgoing_call 0123 " + time,
				"ic_list_outgoing_call alice@voip.example " + time,
				"ic_list_outgoing_call alice@voip.example " + time), java.util.Arrays.asList(rows));
		// Once the tab has been opened, the notification no longer mentions a missed call.
		assertTrue(AndroidHost.runUntil(() -> !notificationText().contains("missed"), 5000));
		// a tap calls back
		String[] shown = rows(log).split("\n");
		int row = 0;
		while (!shown[row].startsWith("ic_list_outgoing_call 0123 ")) {
			row++;
		}
		log.onListItemClick(log.getListView(), null, row, 0);
		assertNotNull(Calls.started(CallingActivity.class));
		assertTrue(Calls.waitState(Call.STATE_CONNECTED));
		// The call back goes to the logged number as a tel: URI.
		assertEquals("tel:0123", Calls.active().getRemoteUri().getUri());
	}

	/**
	 * Joins the EXTRA_TEXT of every posted notification, one per line. A notification without that
	 * extra adds the text "null", as StringBuilder does for a null value.
	 */
	private static String notificationText() {
		android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		StringBuilder out = new StringBuilder();
		for (android.app.Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
			out.append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append('\n');
		}
		return out.toString();
	}

	/**
	 * Now shifted back by daysAgo days and set to hour:00; seconds and milliseconds keep now's
	 * values. For example, at(1, 10) is yesterday at 10:00.
	 */
	private static Date at(int daysAgo, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		return c.getTime();
	}

	/**
	 * The label line rows() prints for that day, formatted in the default locale.
	 */
	private static String day(int daysAgo) {
		return "[" + new java.text.SimpleDateFormat("dd MMMM yyyy").format(at(daysAgo, 0)) + "]\n";
	}

	@Test
	public void typesDayLabelsViewModesNumberFilterClearAndRowActions() {
		ContactsHost.install();
		HistoryStore store = VippieApplication.getCallsLog();
		// The five records span three days and are added out of order. As the expected rows show,
		// type 0 lists as incoming, 1 as outgoing and 2 as missed, while 65536 and 65537 are the
		// incoming and outgoing rows that view mode 2 keeps.
		store.addRecord(Uri.parse("0111"), 0, 30, at(1, 10));
		store.addRecord(Uri.parse("bob@voip.example"), 65536, 0, at(0, 9));
		store.addRecord(Uri.parse("0111"), 2, 0, at(0, 8));
		store.addRecord(Uri.parse("0222"), 1, 10, at(2, 11));
		store.addRecord(Uri.parse("bob@voip.example"), 65537, 0, at(2, 7));
		// Built without signing in, so a call from the row menu cannot go through.
		CallsLogActivity log = Robolectric.buildActivity(CallsLogActivity.class).setup().get();
		// newest first, a label for each day
		assertEquals(day(0) + "ic_list_incoming_call bob@voip.example 09:00\nic_list_missed_call 0111 08:00\n"
				+ day(1) + "ic_list_incoming_call 0111 10:00\n"
				+ day(2) + "ic_list_outgoing_call 0222 11:00\nic_list_outgoing_call bob@voip.example 07:00\n", rows(log));
		// view by calls, then by messages, then all again
		viewBy(log, 1);
		// Mode 1 keeps only the three records of types 0, 1 and 2, each still under its day label.
		assertEquals(day(0) + "ic_list_missed_call 0111 08:00\n" + day(1) + "ic_list_incoming_call 0111 10:00\n"
				+ day(2) + "ic_list_outgoing_call 0222 11:00\n", rows(log));
		viewBy(log, 2);
		assertEquals(day(0) + "ic_list_incoming_call bob@voip.example 09:00\n"
				+ day(2) + "ic_list_outgoing_call bob@voip.example 07:00\n", rows(log));
		// a message row opens the conversation
		log.onListItemClick(log.getListView(), null, 1, 0);
		assertEquals("sip:bob@voip.example", Calls.started(MessagesActivity.class).getStringExtra("EXTRA_ADDRESS"));
		viewBy(log, 0);
		// the row menu: call (not registered here: its toast), message the number, add it to the contacts
		ListEntry missed = log.entries[2];
		// Item 3 is the call action; without registration it shows the regstate_default_error
		// toast instead of calling.
		missed.onContextItemSelected(log, new RoboMenuItem(3));
		assertEquals(log.getString(R.string.regstate_default_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		missed.onContextItemSelected(log, new RoboMenuItem(4));
		assertEquals("tel:0111", Calls.started(MessagesActivity.class).getStringExtra("EXTRA_ADDRESS"));
		missed.onContextItemSelected(log, new RoboMenuItem(5));
		Intent add = Calls.started(ContactInfoActivity.class);
		assertEquals(Intent.ACTION_EDIT, add.getAction());
		assertEquals("tel:0111", add.getStringExtra("EXTRA_CONTACT_SIP_URI"));
		// one number's log
		Intent one = new Intent(RuntimeEnvironment.getApplication(), CallsLogActivity.class).putExtra("EXTRA_NUMBER", "0111");
		// EXTRA_NUMBER limits the log to that number's records, which keep their day labels.
		CallsLogActivity filtered = Robolectric.buildActivity(CallsLogActivity.class, one).setup().get();
		assertEquals(day(0) + "ic_list_missed_call 0111 08:00\n" + day(1) + "ic_list_incoming_call 0111 10:00\n", rows(filtered));
		// clearing asks first: No keeps the log, Yes empties it
		log.onOptionsItemSelected(new RoboMenuItem(2));
		click(AlertDialog.BUTTON_NEGATIVE);
		// All five seeded records remain after No.
		assertEquals(5, store.getRecordsFor(null).length);
		log.onOptionsItemSelected(new RoboMenuItem(2));
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(AndroidHost.runUntil(() -> log.entries != null && log.entries.length == 0, 5000));
		assertEquals(0, store.getRecordsFor(null).length);
		// An emptied log shows the calllog_empty_list text in its message view.
		assertEquals(log.getString(R.string.calllog_empty_list),
				String.valueOf(((android.widget.TextView) log.findViewById(R.id.calllog_message)).getText()));
	}

	/**
	 * Opens the view-by chooser (menu item 0) and picks an item. entries is cleared before the
	 * click, so the wait below ends only once the list has been set again for the new mode.
	 */
	private static void viewBy(CallsLogActivity log, int item) {
		log.onOptionsItemSelected(new RoboMenuItem(0));
		log.entries = null;
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		AndroidHost.runUntil(() -> log.entries != null, 5000);
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Gives the app 100 ms through AndroidHost.run after the click, before the caller checks
		// the store.
		AndroidHost.run(100);
	}
}
