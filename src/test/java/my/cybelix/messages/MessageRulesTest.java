/*
 * Checks message rules below the screens. Threads in the store group by address with a count, sort
 * under day headers and show bold until read. The CPIM builder must give an exact header layout,
 * and deferred MSRP chunks must join in byte order only once all have come. A refused digest login
 * must leave the stored message on the server. The static helpers of MessagesTest are reused to
 * read the store and to wait on the looper.
 */
package my.cybelix.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static my.cybelix.messages.MessagesTest.bodies;
import static my.cybelix.messages.MessagesTest.messages;
import static my.cybelix.messages.MessagesTest.rowOf;
import static my.cybelix.messages.MessagesTest.waitFor;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;

import com.jalvatra.messages.MessageStore;
import com.jalvatra.sip.CpimMessageBuilder;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;

import example.carrier.DeferredMessagingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import my.cybelix.NewProcess;
import my.cybelix.R;
import my.cybelix.SignedIn;
import my.cybelix.Start;
import my.cybelix.VippieApplication;

@RunWith(NewProcess.class)
public class MessageRulesTest {
	private static final String BOB = "sip:bob@voip.example";

	@Test
	public void threadsGroupByAddressWithCountAndStayBoldUntilRead() {
		MessageStore store = VippieApplication.getMessagesManager();
		// Two messages from bob and one typed message to carol, dated a day earlier, give two
		// threads, which getThreadMessages(0) counts as 2.
		store.storeMessage(NewMessage.createMessage(Uri.parse(BOB), "one", new Date()), false);
		store.storeMessage(NewMessage.createMessage(Uri.parse(BOB), "two", new Date()), false);
		// 86400000 ms is 24 hours, so carol's thread falls under yesterday's day header.
		Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
		store.storeMessage(NewMessage.createTypedMessage(0, Uri.parse("sip:carol@voip.example"), "out", yesterday), true);
		assertEquals(2, store.getThreadMessages(0).size());
		assertEquals("flags 1: outgoing, not read, not sent", 1, messages("sip:carol@voip.example").get(0).getFlags());

		MsgThreadsActivity threads = (MsgThreadsActivity) Start.start(new Intent(RuntimeEnvironment.getApplication(), MsgThreadsActivity.class));
		waitFor(() -> threads.threadsList.getThreadCount() == 2);
		SimpleDateFormat day = new SimpleDateFormat("dd MMMM yyyy");
		String list = Start.describe(threads);
		// The description must list today's header, bob's thread with count 2, yesterday's header
		// and carol's thread with count 1, in that order: newest day first, each thread under its
		// day.
		assertTrue(list, list.indexOf(day.format(new Date())) < list.indexOf("bob@voip.example (2)")
				&& list.indexOf("bob@voip.example (2)") < list.indexOf(day.format(yesterday))
				&& list.indexOf(day.format(yesterday)) < list.indexOf("carol@voip.example (1)"));
		// Bob's messages are unread, so his address is drawn bold in the thread row.
		assertEquals(Typeface.BOLD, style(threads));

		Intent open = new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class).putExtra("EXTRA_ADDRESS", BOB);
		Start.start(open);
		// Opening bob's conversation marks both of his messages read; the flags then become 2 and
		// the thread row returns to normal weight.
		waitFor(() -> messages(BOB).get(0).isRead() && messages(BOB).get(1).isRead());
		assertEquals("flags 2: incoming, read", 2, messages(BOB).get(0).getFlags());
		waitFor(() -> style(threads) == Typeface.NORMAL);
		open.putExtra("EXTRA_ADDRESS", "sip:carol@voip.example");
		MessagesActivity pending = (MessagesActivity) Start.start(open);
		// The message to carol was stored but never sent, so her conversation still shows it as
		// being sent.
		waitFor(() -> Start.describe(pending).contains("Sending…"));
	}

	@Test
	public void cpimWrapsTheTextInFromToDateTimeAndContentHeaders() {
		SipUri to = new SipUri("bob", "voip.example", 5060, "");
		SipUri from = new SipUri("alice", "voip.example", 5060, "");
		String body = new CpimMessageBuilder().build(to, from, new Date(0), "hi").getBody();
		// new Date(0) is the epoch, written in UTC as 1970-01-01T00:00:00Z. The CPIM headers come
		// first, then a blank line, the inner Content-Type, another blank line and the text, with
		// each line ended by CR LF.
		assertEquals("From: <" + from.getUri() + ">\r\nTo: <" + to.getUri() + ">\r\nDateTime: 1970-01-01T00:00:00Z\r\n\r\n"
				+ "Content-Type: text/plain;charset=UTF-8\r\n\r\nhi", body);
	}

	@Test
	public void deferredPartsAreJoinedInByteOrderOnlyWhenAllHaveCome() {
		String body = "--b\r\nContent-Type: message/sip\r\n\r\nMESSAGE sip:alice@voip.example SIP/2.0\r\nFrom: <" + BOB
				+ ">\r\nCall-ID: 7@deferred\r\nContent-Type: text/plain\r\n\r\nsplit in three\r\n--b--\r\n";
		// MSRP byte ranges are 1-based and inclusive. With a=40 and b=90 the three chunks cover
		// bytes 1-40, 41-90 and 91-n, which are the substrings [0,40), [40,90) and [90,n).
		int a = 40, b = 90, n = body.length();
		DeferredSmsPartsManager parts = new DeferredSmsPartsManager();
		// The last chunk arrives first and the first one second; bytes 41-90 are still missing, so
		// nothing may be delivered yet.
		parts.onPartReceived("m1", (b + 1) + "-" + n + "/" + n, chunk("t3", b, n, body, true));
		parts.onPartReceived("m1", "1-" + a + "/" + n, chunk("t1", 0, a, body, false));
		assertTrue("a gap: not complete", messages(BOB).isEmpty());
		// The middle chunk fills the gap. Only now are the parts joined in byte order and the
		// inner MESSAGE's text stored under bob.
		parts.onPartReceived("m1", (a + 1) + "-" + b + "/" + n, chunk("t2", a, b, body, false));
		assertEquals("split in three", messages(BOB).get(0).getBody());
	}

	@Test
	public void aWrongDigestResponseIsRefusedAndNothingIsDelivered() throws Exception {
		// The server uses the app's own realm, so the challenge is answered, but alice's password
		// on the server differs from the one the app signs in with, so the digest response cannot
		// match.
		DeferredMessagingServer server = new DeferredMessagingServer(VippieApplication.getSettings().getRealm(), 500);
		server.addUser("sip:alice@voip.example", "not-the-password");
		server.store("alice@voip.example", BOB, "kept");
		server.start();
		try {
			SignedIn.main();
			// The test waits for a refusal rather than a delivery; afterwards one message still
			// waits on the server and bob's conversation is empty.
			waitFor(() -> server.refused() > 0);
			assertEquals(1, server.waiting("alice@voip.example"));
			assertEquals("", bodies(BOB));
		} finally {
			// Stopping in finally shuts the server down even when an assertion fails.
			server.stop();
		}
	}

	private static int style(MsgThreadsActivity threads) {
		// Only visible rows have child views, so the adapter position is made relative to the
		// first visible row before getChildAt is called.
		int row = rowOf(threads, BOB) - threads.threadsList.getFirstVisiblePosition();
		TextView address = (TextView) threads.threadsList.getChildAt(row).findViewById(R.id.messages_threads_list_row_address);
		// A row with no typeface set counts as normal weight.
		return address.getTypeface() == null ? Typeface.NORMAL : address.getTypeface().getStyle();
	}

	/** A chunk as MsrpSessionThread hands it on: its lines, each ended by CR LF. */
	private static String chunk(String id, int from, int to, String body, boolean last) {
		// Byte-Range runs from from+1 to to out of the whole body length. Only the first chunk
		// carries the multipart Content-Type with its boundary. The end line closes with $ on the
		// last chunk and + on the others, the MSRP marks for a finished and a continued message.
		return "MSRP " + id + " SEND\r\nTo-Path: msrp://a\r\nFrom-Path: msrp://b\r\nMessage-ID: m1\r\nByte-Range: " + (from + 1) + "-" + to
				+ "/" + body.length() + "\r\n" + (from == 0 ? "Content-Type: multipart/mixed; boundary=\"b\"\r\n" : "") + "\r\n"
				+ body.substring(from, to) + "\r\n-------" + id + (last ? "$" : "+") + "\r\n";
	}
}
