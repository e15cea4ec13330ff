/*
 * Tests how NabCommandHandler answers a server's SyncML sync reply. A request with message id 2 is
 * serialised, and a reply that names that message is parsed against it. Each parsed command then
 * goes to the handler with a new request (message id 3) and a fake store that records its change
 * calls and knows only local ids 3 and 4. The new request's XML must hold one Status per command
 * that refers to message 2, and a Map that ties the new local id to the server's id.
 */
package my.cybelix.nab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import my.cybelix.nab.location.LocationPair;
import my.cybelix.nab.sync.Command;
import my.cybelix.nab.sync.CommandFactory;
import my.cybelix.nab.sync.DataItem;
import my.cybelix.nab.sync.DataStore;
import my.cybelix.nab.sync.SyncMlDocument;
import my.cybelix.nab.sync.SyncRequest;
import my.cybelix.nab.sync.SyncResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NabCommandHandlerTest {
	/** Holds local contacts 3 and 4; a new one gets id 21. */
	private static final class Store implements DataStore {
		/**
		 * Records every change call in order, so the test can check which calls the handler made
		 * and their sequence.
		 */
		final List<String> calls = new ArrayList<String>();

		public String getData(LocationPair uri) { return null; }
		public void putData(LocationPair uri, String anchor) { }
		public List findAllByUri(LocationPair uri) { return null; }
		public void saveAll(List data) { }
		public void remove(DataItem data) { }
		/**
		 * Every insert returns 21, the local id that the Add's status and the Map item must
		 * report.
		 */
		public long insert(DataItem item) { calls.add("insert " + ((NabContact) item).getName() + " from " + item.getServerId()); return 21; }
		public boolean update(DataItem item) { calls.add("update " + item.getLocalId()); return true; }
		/**
		 * Only ids 3 and 4 exist locally, so deleting 99 must be reported as a missing item.
		 */
		public boolean exists(DataItem item) { return item.getLocalId() == 3 || item.getLocalId() == 4; }
		/**
		 * The delete call is recorded even for an unknown id, and false is returned for it.
		 */
		public boolean delete(DataItem item) { calls.add("delete " + item.getLocalId()); return exists(item); }
	}

	private static String toXml(SyncRequest request) throws Exception {
		SyncMlDocument doc = new SyncMlDocument();
		doc.createDocument();
		request.toXml(doc);
		// Whitespace between tags is removed so the expected strings can be matched without the
		// document's indentation.
		return doc.toRawXml().replaceAll(">\\s+<", "><");
	}

	private static String item(String name, int cmdId, String target, String source) {
		// Each item's vCard has an FN of N plus the source id, so the Add from source 7 becomes a
		// contact named N7; a null target leaves out Target, as an Add has none.
		return "<" + name + "><CmdID>" + cmdId + "</CmdID><Meta><Type>text/vcard</Type></Meta><Item>"
				+ (target != null ? "<Target><LocURI>" + target + "</LocURI></Target>" : "")
				+ "<Source><LocURI>" + source + "</LocURI></Source><Data>BEGIN:VCARD\nFN:N" + source + "\nEND:VCARD</Data></Item></" + name + ">";
	}

	@Test
	public void serverChangesAreAnsweredWithStatusesUnderTheirMessageAndAMapOfNewIds() throws Exception {
		// The factory is set before parsing so the reply's items are built as NAB entries.
		CommandFactory.setFactory(new NabEntryFactory());
		SyncRequest sent = new SyncRequest().setMsgId(2).setTarget("t").setSource("IMEI:1", null);
		sent.newSync().setMapping(new LocationPair("YTL_Contacts", "contacts"));
		toXml(sent);
		String reply = "<SyncML><SyncHdr><SessionID>1</SessionID><MsgID>2</MsgID></SyncHdr><SyncBody>"
				+ "<Sync><CmdID>4</CmdID><Target><LocURI>contacts</LocURI></Target><Source><LocURI>YTL_Contacts</LocURI></Source>"
				+ item("Add", 5, null, "7") + item("Replace", 6, "3", "8") + item("Delete", 7, "4", "9") + item("Delete", 8, "99", "10")
				+ "<NumberOfChanges>4</NumberOfChanges></Sync><Final/></SyncBody></SyncML>";
		SyncResponse response = SyncResponse.parse(sent, reply);

		Store store = new Store();
		SyncRequest next = new SyncRequest().setMsgId(3).setTarget("t").setSource("IMEI:1", null);
		NabCommandHandler handler = new NabCommandHandler(new LocationPair("contacts", "YTL_Contacts"), new SessionStorage());
		for (Command command : response.getCommands()) {
			// Each command changes the store and adds its Status to next; the Add also adds a Map
			// item.
			command.accept(handler, next, store);
		}
		String xml = toXml(next);

		assertEquals("[insert N7 from 7, update 3, delete 4, delete 99]", store.calls.toString());
		String status = "<Status><CmdID>%d</CmdID><MsgRef>2</MsgRef><CmdRef>%d</CmdRef><Cmd>%s</Cmd><Data>%d</Data>";
		// Status CmdIDs run 1 to 5 in command order, each with MsgRef 2 and the CmdRef of the
		// command it answers. Sync 4 gets 200, Add 5 gets 201 with the new id 21, and Replace 6
		// gets 200. Delete 7 of contact 4 gets 210 and Delete 8 of unknown 99 gets 211.
		assertTrue(xml, xml.contains(String.format(status, 1, 4, "Sync", 200) + "<TargetRef>contacts</TargetRef><SourceRef>YTL_Contacts</SourceRef></Status>"));
		assertTrue(xml, xml.contains(String.format(status, 2, 5, "Add", 201) + "<TargetRef>21</TargetRef><SourceRef>7</SourceRef></Status>"));
		assertTrue(xml, xml.contains(String.format(status, 3, 6, "Replace", 200)));
		assertTrue(xml, xml.contains(String.format(status, 4, 7, "Delete", 210)));
		assertTrue(xml, xml.contains(String.format(status, 5, 8, "Delete", 211)));
		// The Map follows the statuses with CmdID 6, maps local id 21 to server id 7, and is
		// followed by Final.
		assertTrue(xml, xml.contains("<Map><CmdID>6</CmdID><Source><LocURI>contacts</LocURI></Source><Target><LocURI>YTL_Contacts</LocURI></Target>"
				+ "<MapItem><Source><LocURI>21</LocURI></Source><Target><LocURI>7</LocURI></Target></MapItem></Map><Final/>"));
	}
}
