/*
 * End-to-end tests of messaging under Robolectric. Each test signs in with SignedIn.main() where
 * it needs a connection and drives the threads tab, the compose screen, the conversation menu, the
 * background notification dialog or the sign-in screen. The outcome is checked in the messages
 * store, the call log, notifications and toasts. Deferred messages come from a local
 * DeferredMessagingServer that the app logs into when it registers. The static helpers at the end
 * are shared with MessageRulesTest. They read a conversation from the store, summarise it, wait
 * for an activity of a given class to start, and pump the looper until a condition holds or 15
 * seconds pass.
 */
package my.cybelix.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvatra.history.HistoryRecord;
import com.jalvatra.messages.TextMessage;
import com.jalvatra.messages.MessagesThread;
import com.jalvatra.util.Uri;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import example.carrier.DeferredMessagingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import my.cybelix.AndroidHost;
import my.cybelix.LoginActivity;
import my.cybelix.Main;
import my.cybelix.NewProcess;
import my.cybelix.SignedIn;
import my.cybelix.R;
import my.cybelix.Start;
import my.cybelix.VippieApplication;
import my.cybelix.contacts.Phonebook;

@RunWith(NewProcess.class)
public class MessagesTest {
	private static final String ME = "sip:alice@voip.example";

	@Test
	public void userWritesToHimselfFromTheThreadsTabAndReceivesIt() {
		// Signing in gives the Main screen whose messages tab is driven here; with no messages its
		// list reads No conversations.
		MsgThreadsActivity threads = messagesTab(SignedIn.main());
		waitFor(() -> text(threads).contains("No conversations"));
		threads.findViewById(R.id.msg_threads_new_btn).performClick();
		// The new button only requests MessagesActivity; Start.start runs the captured intent so
		// the compose screen exists.
		MessagesActivity compose = (MessagesActivity) Start.start(nextStarted(MessagesActivity.class));
		assertTrue(text(compose).contains("New message"));
		((EditText) compose.findViewById(R.id.edt_recipient_number)).setText(ME);
		((EditText) compose.findViewById(R.id.edt_message_content)).setText("hello me");
		compose.findViewById(R.id.btn_message_send).performClick();

		// Writing to one's own address puts two entries in the conversation: index 0 is the
		// outgoing message (direction 1) and index 1 the received one (direction 0).
		waitFor(() -> messages(ME).size() == 2 && text(compose).contains("Me"));
		TextMessage out = messages(ME).get(0), in = messages(ME).get(1);
		assertEquals(1, out.getDirection());
		assertTrue("202 confirms the send", out.isSent());
		assertEquals(0, in.getDirection());
		assertEquals("hello me", in.getBody());
		assertTrue("read while the conversation is open", in.isRead());
		assertFalse(text(compose).contains("Sending") || text(compose).contains("Not sent"));
		HistoryRecord[] log = VippieApplication.getCallsLog().getRecordsFor(Uri.parse(ME));
		assertEquals(2, log.length);
		// The call log holds one record per message; checking the sum of the types, 65536 + 65537,
		// accepts the two records in either order.
		assertEquals(65536 + 65537, log[0].getType() + log[1].getType());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The received message must post a notification under id 20.
		assertNotNull(shadowOf(nm).getNotification(20));

		waitFor(() -> text(threads).contains("alice@voip.example (2)"));
		// rowOf searches the list, because rows that are not threads, such as day headers, sit
		// between threads and shift the positions.
		int row = rowOf(threads, ME);
		threads.threadsList.performItemClick(null, row, 0);
		Intent open = nextStarted(MessagesActivity.class);
		assertEquals(ME, open.getStringExtra("EXTRA_ADDRESS"));
		// Clicking the thread row starts the conversation with the thread's address, and the
		// opened screen shows the message.
		waitFor(() -> text(Start.start(open)).contains("hello me"));
	}

	@Test
	public void composeTakesPickedSuggestedAndTypedRecipientsUpTo30AndSendsToEach() {
		Phonebook.install();
		// Dora Explorer with number +4912345 is the only contact, so typing Dor must give exactly
		// one suggestion.
		Phonebook.add("Dora Explorer", 2, "+4912345");
		SignedIn.main();
		MessagesActivity compose = (MessagesActivity) Start.start(new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class));
		AutoCompleteTextView typed = (AutoCompleteTextView) compose.findViewById(R.id.edt_recipient_number);
		typed.setText("Dor");
		waitFor(() -> typed.getAdapter() != null && typed.getAdapter().getCount() == 1);
		// Picking the suggestion replaces the typed fragment with the number and a trailing comma
		// and space, ready for the next recipient.
		typed.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals("+4912345, ", typed.getText().toString());
		typed.setText("");
		compose.findViewById(R.id.btn_pick_contact).performClick();
		Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
		assertEquals("my.cybelix.contacts.ContactsActivity", pick.getComponent().getClassName());
		// The contacts screen's answer is faked with a uri extra, and the field shows that address
		// without its sip: scheme.
		shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("uri", Uri.parse("sip:bob@voip.example")));
		EditText recipients = (EditText) compose.findViewById(R.id.edt_recipient_number);
		recipients.append("sip:carol@voip.example");
		// Typed text stays as written, so carol keeps her sip: scheme while the picked bob has
		// none.
		assertEquals("bob@voip.example, sip:carol@voip.example", recipients.getText().toString());
		assertEquals("2", ((TextView) compose.findViewById(R.id.txt_recipients_count)).getText().toString());
		// These 29 names would make 31 recipients, over the cap of 30, so the append is refused
		// with a toast and the field keeps its text.
		recipients.append(", a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, v, w, x, y, z, a1, a2, a3");
		assertEquals("No more recipients can be added.", ShadowToast.getTextOfLatestToast());
		assertEquals("bob@voip.example, sip:carol@voip.example", recipients.getText().toString());

		((EditText) compose.findViewById(R.id.edt_message_content)).setText("hi all");
		compose.findViewById(R.id.btn_message_send).performClick();
		// Each recipient gets one sent message in its own conversation, and with more than one
		// recipient the compose screen finishes itself.
		waitFor(() -> sent("sip:bob@voip.example") && sent("sip:carol@voip.example") && compose.isFinishing());
		assertTrue("several recipients: the compose screen closes", compose.isFinishing());

		// A bare name that is not a SIP address is refused with a toast that names it.
		compose("bob", "hi");
		waitFor(() -> "Invalid recipient: bob".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void conversationMenuCopiesForwardsCallsAndDeletes() {
		SignedIn.main();
		// MessageSender sends directly, so the conversation has a message to work on without using
		// the compose screen.
		new MessageSender(Uri.parse("sip:bob@voip.example")).sendText("note");
		waitFor(() -> sent("sip:bob@voip.example"));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class).putExtra("EXTRA_ADDRESS", "sip:bob@voip.example");
		MessagesActivity chat = (MessagesActivity) Start.start(open);
		waitFor(() -> text(chat).contains("note"));

		// menuItem builds an item for row 0; ids 4, 5, 0 and 2 act as copy, forward, call and
		// delete, as the check after each shows.
		chat.onMenuItemSelected(0, menuItem(4, 0));
		assertEquals("note", ((android.text.ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		chat.onMenuItemSelected(0, menuItem(5, 0));
		assertEquals("note", nextStarted(MessagesActivity.class).getStringExtra("FORWARD_MESSAGES_BODY"));
		chat.onMenuItemSelected(0, menuItem(0, 0));
		// The call item starts a call, which shows up as the calls manager's active call.
		waitFor(() -> VippieApplication.getSipManager().getCallsManager().getActiveCall() != null);
		chat.onMenuItemSelected(0, menuItem(2, 0));
		waitFor(() -> messages("sip:bob@voip.example").isEmpty() && text(chat).contains("No messages"));
	}

	@Test
	public void failedSendShowsSendErrorAndResendSendsIt() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class);
		intent.putExtra("EXTRA_ADDRESS", "sip:bob@voip.example");
		// The chat opens before any sign-in, so the send fails, the message stays unsent and the
		// screen shows Not sent.
		MessagesActivity chat = (MessagesActivity) Start.start(intent);
		((EditText) chat.findViewById(R.id.edt_message_content)).setText("offline");
		chat.findViewById(R.id.btn_message_send).performClick();
		waitFor(() -> text(chat).contains("Not sent"));
		assertFalse(messages("sip:bob@voip.example").get(0).isSent());

		// After signing in, item 1 resends the message, and the failed copy is replaced rather
		// than added.
		SignedIn.main();
		chat.onMenuItemSelected(0, menuItem(1, 0));
		waitFor(() -> sent("sip:bob@voip.example") && !text(chat).contains("Not sent"));
		assertEquals("the failed copy is replaced", 1, messages("sip:bob@voip.example").size());
	}

	@Test
	public void messageInTheBackgroundOpensTheNotificationDialog() {
		Main main = SignedIn.main();
		// Pausing Main puts the app in the background, where each incoming message starts
		// NotificationActivity.
		new Instrumentation().callActivityOnPause(main);
		new MessageSender(Uri.parse(ME)).sendText("first");
		Intent first = nextStarted(NotificationActivity.class);
		new MessageSender(Uri.parse(ME)).sendText("second");
		Intent second = nextStarted(NotificationActivity.class);
		// Only the first intent is started as an activity; the second goes in through onNewIntent,
		// as a running dialog would receive it, and turns Close into Next.
		NotificationActivity dialog = (NotificationActivity) Start.start(first);
		assertTrue(text(dialog).contains("first") && text(dialog).contains("Close"));
		dialog.onNewIntent(second);
		assertTrue(text(dialog).contains("Next"));

		((EditText) dialog.findViewById(R.id.message_notification_reply_msg_text)).setText("my reply");
		// Replying sends the text to the sender and moves the dialog on to the queued second
		// message.
		dialog.findViewById(R.id.message_notification_reply_btn).performClick();
		waitFor(() -> text(dialog).contains("second") && bodies(ME).contains("my reply"));

		// Tapping the body opens the full conversation and closes the dialog.
		dialog.findViewById(R.id.message_notification_message_body).performClick();
		assertEquals(ME, nextStarted(MessagesActivity.class).getStringExtra("EXTRA_ADDRESS"));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void userDeletesAThreadAndThenSelectedThreads() {
		Main main = SignedIn.main();
		// One message to each of three addresses gives three threads.
		for (String to : new String[] { "sip:bob@voip.example", "sip:carol@voip.example", "sip:dave@voip.example" }) {
			new MessageSender(Uri.parse(to)).sendText("hi");
		}
		MsgThreadsActivity threads = messagesTab(main);
		waitFor(() -> threads.threadsList.getThreadCount() == 3);
		// Context item 0 on bob's row asks for confirmation, and the positive button deletes his
		// thread together with its messages.
		threads.onContextItemSelected(menuItem(0, rowOf(threads, "sip:bob@voip.example")));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> threads.threadsList.getThreadCount() == 2 && messages("sip:bob@voip.example").isEmpty());

		// The first click starts selection; the second, once every row is selected, asks to delete
		// them all.
		threads.findViewById(R.id.msg_threads_delete_btn).performClick();
		threads.threadsList.setAllSelected(true);
		threads.findViewById(R.id.msg_threads_delete_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(threads).contains("No conversations"));
		assertTrue(messages("sip:carol@voip.example").isEmpty());
	}

	@Test
	public void deferredMessagesArriveOnTheFirstRegistration() throws Exception {
		// The server keeps two messages for alice under the password the app signs in with; the
		// second is long enough to come in several MSRP chunks.
		DeferredMessagingServer server = new DeferredMessagingServer("realm.example", 60);
		server.addUser(ME, "secret");
		server.store("alice@voip.example", "sip:bob@voip.example", "stored while you were away");
		server.store("alice@voip.example", "sip:carol@voip.example", "a second one, long enough to come in several MSRP chunks");
		server.start();
		try {
			SignedIn.main();
			// Both messages must be fetched on the first registration, leaving none waiting, and
			// must be stored as incoming (direction 0).
			waitFor(() -> server.waiting("alice@voip.example") == 0 && bodies("sip:carol@voip.example").contains("several MSRP chunks"));
			assertTrue(bodies("sip:bob@voip.example").contains("stored while you were away"));
			assertEquals(0, messages("sip:bob@voip.example").get(0).getDirection());
		} finally {
			server.stop();
		}
	}

	@Test
	public void deferredMessagesArriveWhenTheCarrierOffersQopAuth() throws Exception {
		DeferredMessagingServer server = new DeferredMessagingServer("realm.example", 60);
		server.addUser(ME, "secret");
		// With qop=auth offered, the digest response has to carry the qop fields; refused()
		// staying 0 shows that the first answer was accepted.
		server.offerQop("auth");
		server.store("alice@voip.example", "sip:bob@voip.example", "stored under qop auth");
		server.start();
		try {
			SignedIn.main();
			waitFor(() -> server.waiting("alice@voip.example") == 0 && bodies("sip:bob@voip.example").contains("stored under qop auth"));
			assertEquals(0, server.refused());
		} finally {
			server.stop();
		}
	}

	@Test
	public void sendToIntentFromAnotherAppOpensTheComposeScreenThroughMain() throws Exception {
		// Another app sends an smsto: URI holding a sip: address, with an sms_body extra; Main
		// must switch to the messages tab and start compose with text and recipient filled in.
		Intent send = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:sip:bob@voip.example"));
		send.putExtra("sms_body", "shared text");
		ActivityController<Main> running = Robolectric.buildActivity(Main.class, send.setClass(RuntimeEnvironment.getApplication(), Main.class)).setup();
		assertEquals("TAB_MESSAGES", running.get().getTabHost().getCurrentTabTag());
		MessagesActivity compose = (MessagesActivity) Start.start(nextStarted(MessagesActivity.class));
		assertEquals("shared text", compose.messageInput.getText().toString());
		assertTrue(text(compose).contains("bob@voip.example"));

		// another app's screen sends while Main runs: Android hands a singleTask Main the intent,
		// else it starts a new Main in the sender's task
		Intent again = new Intent(send).setData(android.net.Uri.parse("smsto:sip:carol@voip.example")).putExtra("sms_body", "more");
		// The path depends on Main's launchMode in the manifest, so the test passes with either
		// setting.
		if (running.get().getPackageManager().getActivityInfo(again.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
			running.newIntent(again);
		} else {
			Start.start(again);
		}
		// Either way a fresh compose screen is started, holding the second text and carol as
		// recipient.
		compose = (MessagesActivity) Start.start(nextStarted(MessagesActivity.class));
		assertEquals("more", compose.messageInput.getText().toString());
		assertTrue(text(compose).contains("carol@voip.example"));
	}

	@Test
	public void signingInAsAnotherUserClearsTheHistoryWhenAsked() {
		SignedIn.main();
		new MessageSender(Uri.parse(ME)).sendText("old");
		// Writing to herself leaves alice two messages, an outgoing copy and a received one.
		waitFor(() -> messages(ME).size() == 2);
		LoginActivity login = (LoginActivity) Start.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.sign_in_id)).setText("bob");
		((EditText) login.findViewById(R.id.sign_in_password)).setText("secret");
		login.findViewById(R.id.sign_in_sign_in).performClick();
		// Signing in as bob asks, naming alice, what to do with her history; the negative button
		// clears her messages and call log.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("\"alice\""));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> messages(ME).isEmpty());
		assertEquals(0, VippieApplication.getCallsLog().getRecordsFor(Uri.parse(ME)).length);
	}

	// ---- helpers ----

	static MsgThreadsActivity messagesTab(Main main) {
		// Switching to the tab makes the local activity manager create the tab's activity, so
		// getActivity can return it.
		main.getTabHost().setCurrentTabByTag("TAB_MESSAGES");
		return (MsgThreadsActivity) main.getLocalActivityManager().getActivity("TAB_MESSAGES");
	}

	static MessagesActivity compose(String recipients, String body) {
		MessagesActivity compose = (MessagesActivity) Start.start(new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class));
		((EditText) compose.findViewById(R.id.edt_recipient_number)).setText(recipients);
		((EditText) compose.findViewById(R.id.edt_message_content)).setText(body);
		compose.findViewById(R.id.btn_message_send).performClick();
		return compose;
	}

	static int rowOf(MsgThreadsActivity threads, String address) {
		for (int i = 0; i < threads.threadsList.getCount(); i++) {
			Object item = threads.threadsList.getItemAtPosition(i);
			// Only MessagesThread items are compared; other rows, such as day headers, are passed
			// over.
			if (item instanceof MessagesThread && ((MessagesThread) item).getAddress().getUri().equals(address)) {
				return i;
			}
		}
		// The failure shows the screen's text, so the rows that were present can be seen.
		throw new AssertionError("no row for " + address + " in " + text(threads));
	}

	static MenuItem menuItem(int id, final int position) {
		// A plain RoboMenuItem carries no menu info, so the override supplies an
		// AdapterContextMenuInfo with the row position the handler reads.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, position, 0);
			}
		};
	}

	@SuppressWarnings("unchecked")
	static Vector<TextMessage> messages(String address) {
		return VippieApplication.getMessagesManager().getMessagesFor(0, Uri.parse(address));
	}

	/**
	 * Each body is followed by a newline, so an empty conversation gives an empty string and
	 * contains() can test any single body.
	 */
	static String bodies(String address) {
		StringBuilder out = new StringBuilder();
		for (TextMessage message : messages(address)) {
			out.append(message.getBody()).append('\n');
		}
		return out.toString();
	}

	static boolean sent(String address) {
		Vector<TextMessage> list = messages(address);
		// True only for exactly one message that is sent, which also shows that a resend replaced
		// the failed copy.
		return list.size() == 1 && list.get(0).isSent();
	}

	/** The next activity of that class the app starts (a late start of Main may come between). */
	static Intent nextStarted(Class<? extends Activity> type) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so intents for other classes,
		// such as a late start of Main, are dropped while waiting for the wanted one.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(type.getName()));
		return next[0];
	}

	static String text(Activity activity) {
		return Start.describe(activity);
	}

	static void waitFor(BooleanSupplier condition) {
		// runUntil gets 15000 ms; if the condition is still false by then, the test fails.
		assertTrue(AndroidHost.runUntil(condition, 15000));
	}
}
