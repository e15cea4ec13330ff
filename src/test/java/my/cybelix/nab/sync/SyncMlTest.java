/*
 * Checks the SyncML message layer on its own: a SyncRequest is written to XML, a server reply is
 * parsed against the request it answers, and a session hands out command ids. toXml writes a
 * request into a fresh document and removes the whitespace between tags, so assertions can match
 * adjacent elements as one string.
 */
package my.cybelix.nab.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import my.cybelix.nab.location.LocationPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncMlTest {
	private static final LocationPair CONTACTS = new LocationPair("contacts", "YTL_Contacts");

	private static String toXml(SyncRequest request) throws SyncMlException {
		SyncMlDocument doc = new SyncMlDocument();
		doc.createDocument();
		request.toXml(doc);
		// For example "<Last>10</Last>\n  <Next>20</Next>" becomes
		// "<Last>10</Last><Next>20</Next>", the form the first test looks for.
		return doc.toRawXml().replaceAll(">\\s+<", "><");
	}

	@Test
	public void requestCarriesHeaderCredentialsAndAlert() throws Exception {
		SyncRequest request = new SyncRequest().setSessionId(7).setMsgId(1).setTarget("http://nab/sync")
				.setSource("IMEI:1", null).setCredentials("u", "p");
		// 201 is written as the alert's Data, and the anchors become Last 10 and Next 20 in its
		// Anchor element.
		request.newStatus().setSyncType(201).setSyncUriInfo(CONTACTS).setAnchors("10", "20");
		request.markFinal();
		String xml = toXml(request);

		assertTrue(xml, xml.contains("<SessionID>7</SessionID>"));
		assertTrue(xml, xml.contains("syncml:auth-basic"));
		assertTrue(xml, xml.contains(">dTpw<"));
		assertTrue(xml, xml.contains("<Alert><CmdID>1</CmdID>"));
		assertTrue(xml, xml.contains("<Data>201</Data>"));
		assertTrue(xml, xml.contains("<LocURI>contacts</LocURI>"));
		assertTrue(xml, xml.contains("<Last>10</Last><Next>20</Next>"));
		assertTrue(xml, xml.contains("<Final/>"));
	}

	@Test
	public void responseIsParsedAgainstTheRequest() throws Exception {
		SyncRequest request = new SyncRequest().setTarget("t").setSource("s", null);
		request.newStatus().setSyncType(200).setSyncUriInfo(CONTACTS).setAnchors("0", "5");
		// Written first: the first test shows that writing gives the alert CmdID 1, and the
		// reply's Alert status refers to that id with CmdRef 1.
		toXml(request);

		String reply = "<SyncML><SyncHdr><SessionID>1</SessionID><MsgID>1</MsgID></SyncHdr><SyncBody>"
				+ "<Status><CmdID>1</CmdID><MsgRef>1</MsgRef><CmdRef>0</CmdRef><Cmd>SyncHdr</Cmd><Data>212</Data></Status>"
				+ "<Status><CmdID>2</CmdID><MsgRef>1</MsgRef><CmdRef>1</CmdRef><Cmd>Alert</Cmd><Data>200</Data>"
				+ "<Item><Data><Anchor><Next>5</Next></Anchor></Data></Item></Status>"
				+ "<Alert><CmdID>3</CmdID><Data>201</Data><Item><Target><LocURI>contacts</LocURI></Target>"
				+ "<Source><LocURI>YTL_Contacts</LocURI></Source><Meta><Anchor><Next>9</Next></Anchor></Meta></Item></Alert>"
				+ "<Final/></SyncBody></SyncML>";
		SyncResponse response = SyncResponse.parse(request, reply);

		// The SyncHdr status becomes the auth status and is left out of getStatuses, which holds
		// one status; the commands are the server's Alert and Final.
		assertEquals(212, response.getAuthStatus());
		Status[] statuses = response.getStatuses();
		assertEquals(1, statuses.length);
		assertEquals("5", ((AlertStatus) statuses[0]).getNextAnchor());
		Command[] commands = response.getCommands();
		assertEquals(2, commands.length);
		AlertCommand alert = (AlertCommand) commands[0];
		assertEquals(201, alert.getSyncType());
		// The reply's alert carries only Next 9; the expected last anchor, 0, is the one the
		// request sent.
		assertEquals("0", alert.getLastAnchor());
		// Source and target are swapped against the request's pair, since the server's source is
		// the device's target.
		assertEquals(new LocationPair("YTL_Contacts", "contacts"), alert.getSyncUriInfo());
		assertTrue(commands[1] instanceof FinalCommand);
	}

	@Test
	public void parsedIdsAreNotHandedOutAgain() throws Exception {
		SyncSession session = new SyncSession();
		SyncMlDocument doc = new SyncMlDocument();
		doc.parseDocument("<Alert><CmdID>4</CmdID><Data>200</Data><Item><Target><LocURI>a</LocURI></Target>"
				+ "<Source><LocURI>b</LocURI></Source><Meta><Anchor><Next>1</Next></Anchor></Meta></Item></Alert>");
		Command parsed = session.parseCommand(doc, doc.getRootElement());
		doc.createDocument();
		Command fresh = session.createAlert().setSyncUriInfo(CONTACTS);
		fresh.toXml(doc);
		// The parsed alert took CmdID 4, so the next command created gets 5, and id 4 still finds
		// the parsed one.
		assertEquals(5, fresh.getCmdId());
		assertEquals(parsed, session.getCommandById(4));
	}

	@Test(expected = SyncMlException.class)
	public void aRequestWithoutSourceIsRefused() throws Exception {
		// No setSource call is made.
		toXml(new SyncRequest().setTarget("t"));
	}
}
