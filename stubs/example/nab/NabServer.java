package example.nab;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * STAND-IN for the network address book (NAB) server behind http://proxy11.example:6060/nab/sync,
 * which is outside the project. It speaks SyncML 1.2 as plain XML (no WBXML, no namespaces) over
 * HTTP POST, as the app's SyncML classes write and read it, and keeps each user's address book as
 * vCards in memory:
 * <ul>
 * <li>a session is keyed by its SessionID and the device (SyncHdr Source); its first message must
 * carry Cred (syncml:auth-basic, b64 of "uid:password") of a known account: header status 212,
 * else 401 and nothing more;</li>
 * <li>the client's Alert for the database "YTL_Contacts" is answered with its status (the client's
 * Next anchor echoed) and the server's own Alert: 200 (two-way) when the client's Last anchor is
 * the Next anchor of the device's last completed session, else 201 (slow sync, status 508 when
 * two-way was asked for);</li>
 * <li>the client's Sync: Add stores the vCard under a new numeric id (status 201, TargetRef the
 * id), Replace stores it under the Target id (201 with a new id when that is unknown), Delete
 * drops it (200, or 211 when unknown); the reply carries the server's Sync with what the device
 * lacks: Add for contacts it has no id for, Replace for contacts changed since (in a slow sync, all
 * it did not send in this session), Delete (with the last vCard as Data) for contacts dropped that it holds;</li>
 * <li>the client's Map (MapItem Target: the server id, Source: the device's id) records the
 * device's ids; a session completes when the device has answered the server's Sync, and then
 * the device's anchor is kept for the next session.</li>
 * </ul>
 * Changes made elsewhere (another device, the operator's web address book) come in through
 * {@link #put}, {@link #replace} and {@link #delete}.
 * <p>
 * Run: {@code java -cp target/classes example.nab.NabServer uid:password ...} (uid is
 * user@domain as the app sends it).
 */
public final class NabServer {
    public static final int PORT = 6060;
    public static final String PATH = "/nab/sync";
    public static final String DATABASE = "YTL_Contacts";

    private static final class Contact {
        final long id;
        String vcard;
        long version;
        boolean deleted;

        Contact(long id) {
            this.id = id;
        }
    }

    /** What one device holds of a user's address book. */
    private static final class Device {
        final Map<Long, String> ids = new HashMap<Long, String>();
        final Map<Long, Long> versions = new HashMap<Long, Long>();
        String clientAnchor;
        String serverAnchor;
        int syncType;
    }

    private static final class Book {
        final Map<Long, Contact> contacts = new LinkedHashMap<Long, Contact>();
        final Map<String, Device> devices = new HashMap<String, Device>();
        long lastId;
        long version;
    }

    /** A command the server sent, waiting for the client's status. */
    private static final class Sent {
        final long id;
        final long version;

        Sent(long id, long version) {
            this.id = id;
            this.version = version;
        }
    }

    private static final class Session {
        String uid;
        Device device;
        int msgId;
        int syncType;
        String clientNext;
        String serverNext;
        String clientDb = "contacts";
        boolean serverSyncSent;
        final java.util.Set<Long> received = new java.util.HashSet<Long>();
        final Map<Integer, Sent> sent = new HashMap<Integer, Sent>();
    }

    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Book> books = new HashMap<String, Book>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private HttpServer http;

    /** Adds an account (or changes its password). */
    public synchronized void addAccount(String uid, String password) {
        passwords.put(uid, password);
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(PORT), 0);
        http.createContext(PATH, this::serve);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Stores a contact made elsewhere; returns its id. */
    public synchronized long put(String uid, String vcard) {
        Book book = book(uid);
        Contact contact = new Contact(++book.lastId);
        book.contacts.put(contact.id, contact);
        contact.vcard = vcard;
        contact.version = ++book.version;
        return contact.id;
    }

    /** Changes a contact elsewhere. */
    public synchronized void replace(String uid, long id, String vcard) {
        Book book = book(uid);
        Contact contact = book.contacts.get(id);
        contact.vcard = vcard;
        contact.version = ++book.version;
    }

    /** Drops a contact elsewhere. */
    public synchronized void delete(String uid, long id) {
        Book book = book(uid);
        Contact contact = book.contacts.get(id);
        contact.deleted = true;
        contact.version = ++book.version;
    }

    /** The vCards the server holds for a user, by id. */
    public synchronized Map<Long, String> contacts(String uid) {
        Map<Long, String> result = new LinkedHashMap<Long, String>();
        for (Contact contact : book(uid).contacts.values()) {
            if (!contact.deleted) {
                result.put(contact.id, contact.vcard);
            }
        }
        return result;
    }

    /** The device's id for a contact, as its Map told it; null when unknown. */
    public synchronized String deviceId(String uid, String device, long id) {
        Device d = book(uid).devices.get(device);
        return d == null ? null : d.ids.get(id);
    }

    /** The sync type (200 two-way, 201 slow) of the device's last session; 0 before any. */
    public synchronized int syncType(String uid, String device) {
        Device d = book(uid).devices.get(device);
        return d == null ? 0 : d.syncType;
    }

    private Book book(String uid) {
        Book book = books.get(uid);
        if (book == null) {
            book = new Book();
            books.put(uid, book);
        }
        return book;
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] reply;
        int code = 200;
        try (InputStream in = exchange.getRequestBody()) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                code = 405;
                reply = new byte[0];
            } else {
                reply = handle(in.readAllBytes()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 400;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.syncml+xml;charset=UTF-8");
        exchange.sendResponseHeaders(code, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Answers one SyncML message. */
    synchronized String handle(byte[] body) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body));
        Element header = child(doc.getDocumentElement(), "SyncHdr");
        String sessionId = text(child(header, "SessionID"));
        String msgId = text(child(header, "MsgID"));
        Element source = child(header, "Source");
        String device = text(child(source, "LocURI"));
        String key = sessionId + " " + device;
        Session session = sessions.get(key);
        if (session == null) {
            session = new Session();
            sessions.put(key, session);
        }

        Xml out = new Xml();
        out.open("SyncML").open("SyncHdr").leaf("VerDTD", "1.2").leaf("VerProto", "SyncML/1.2")
                .leaf("SessionID", sessionId).leaf("MsgID", String.valueOf(++session.msgId))
                .open("Target").leaf("LocURI", device).close()
                .open("Source").leaf("LocURI", "http://proxy11.example:" + PORT + PATH).close()
                .close().open("SyncBody");
        int[] cmdId = {0};

        if (session.uid == null) {
            String uid = authenticate(child(header, "Cred"));
            if (uid == null) {
                sessions.remove(key);
                out.open("Status").leaf("CmdID", "1").leaf("MsgRef", msgId).leaf("CmdRef", "0").leaf("Cmd", "SyncHdr")
                        .open("Chal").open("Meta").leaf("Type", "syncml:auth-basic").leaf("Format", "b64").close()
                        .close().leaf("Data", "401").close().leaf("Final", null).close().close();
                return out.toString();
            }
            session.uid = uid;
            Book book = book(uid);
            session.device = book.devices.get(device);
            if (session.device == null) {
                session.device = new Device();
                book.devices.put(device, session.device);
            }
            status(out, cmdId, msgId, "0", "SyncHdr", 212);
        } else {
            status(out, cmdId, msgId, "0", "SyncHdr", 200);
        }

        Book book = book(session.uid);
        boolean syncReceived = false;
        boolean completed = false;
        List<Element> commands = children(child(doc.getDocumentElement(), "SyncBody"));
        for (Element command : commands) {
            String name = command.getTagName();
            String ref = text(child(command, "CmdID"));
            if (name.equals("Status")) {
                completed |= onStatus(session, command);
            } else if (name.equals("Alert")) {
                onAlert(session, out, cmdId, msgId, ref, command);
            } else if (name.equals("Sync")) {
                onSync(session, book, out, cmdId, msgId, ref, command);
                syncReceived = true;
            } else if (name.equals("Map")) {
                for (Element item : children(command)) {
                    if (item.getTagName().equals("MapItem")) {
                        session.device.ids.put(Long.valueOf(uri(item, "Target")), uri(item, "Source"));
                    }
                }
                status(out, cmdId, msgId, ref, "Map", 200);
            }
        }

        if (syncReceived) {
            serverSync(session, book, out, cmdId);
        } else if (session.serverSyncSent && completed) {
            session.device.clientAnchor = session.clientNext;
            session.device.serverAnchor = session.serverNext;
            sessions.remove(key);
        }
        out.leaf("Final", null).close().close();
        return out.toString();
    }

    private String authenticate(Element cred) {
        if (cred == null) {
            return null;
        }
        String data = text(child(cred, "Data")).trim();
        String pair = new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String uid = pair.substring(0, colon);
        return pair.substring(colon + 1).equals(passwords.get(uid)) ? uid : null;
    }

    private void onAlert(Session session, Xml out, int[] cmdId, String msgId, String ref, Element alert) {
        int asked = Integer.parseInt(text(child(alert, "Data")).trim());
        Element item = child(alert, "Item");
        String target = uri(item, "Target");
        String source = uri(item, "Source");
        Element anchor = child(child(item, "Meta"), "Anchor");
        Element last = child(anchor, "Last");
        String clientLast = last == null ? null : text(last);
        session.clientNext = text(child(anchor, "Next"));
        if (!DATABASE.equals(target)) {
            status(out, cmdId, msgId, ref, "Alert", 404);
            return;
        }
        session.clientDb = source;
        boolean twoWay = asked == 200 && clientLast != null && clientLast.equals(session.device.clientAnchor);
        session.syncType = twoWay ? 200 : 201;
        session.device.syncType = session.syncType;
        out.open("Status").leaf("CmdID", String.valueOf(++cmdId[0])).leaf("MsgRef", msgId).leaf("CmdRef", ref)
                .leaf("Cmd", "Alert").leaf("TargetRef", target).leaf("SourceRef", source)
                .leaf("Data", asked == 200 && !twoWay ? "508" : "200")
                .open("Item").open("Data").open("Anchor").leaf("Next", session.clientNext).close().close().close()
                .close();

        session.serverNext = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        out.open("Alert").leaf("CmdID", String.valueOf(++cmdId[0])).leaf("Data", String.valueOf(session.syncType))
                .open("Item").open("Target").leaf("LocURI", source).close()
                .open("Source").leaf("LocURI", DATABASE).close()
                .open("Meta").open("Anchor");
        if (session.device.serverAnchor != null) {
            out.leaf("Last", session.device.serverAnchor);
        }
        out.leaf("Next", session.serverNext).close().close().close().close();
    }

    private void onSync(Session session, Book book, Xml out, int[] cmdId, String msgId, String ref, Element sync) {
        String target = uri(sync, "Target");
        String source = uri(sync, "Source");
        boolean ours = DATABASE.equals(target) || DATABASE.equals(source);
        out.open("Status").leaf("CmdID", String.valueOf(++cmdId[0])).leaf("MsgRef", msgId).leaf("CmdRef", ref)
                .leaf("Cmd", "Sync").leaf("TargetRef", target).leaf("SourceRef", source)
                .leaf("Data", ours ? "200" : "404").close();
        if (!ours) {
            return;
        }
        Device device = session.device;
        for (Element command : children(sync)) {
            String name = command.getTagName();
            if (!name.equals("Add") && !name.equals("Replace") && !name.equals("Delete")) {
                continue;
            }
            Element item = child(command, "Item");
            String luid = uri(item, "Source");
            String id = uri(item, "Target");
            Contact contact = id == null || id.isEmpty() ? null : book.contacts.get(Long.valueOf(id));
            if (contact != null && contact.deleted) {
                contact = null;
            }
            int code;
            if (name.equals("Delete")) {
                code = contact == null ? 211 : 200;
                if (contact != null) {
                    contact.deleted = true;
                    contact.version = ++book.version;
                    device.ids.remove(contact.id);
                    device.versions.remove(contact.id);
                }
            } else {
                code = name.equals("Add") || contact == null ? 201 : 200;
                if (contact == null) {
                    contact = new Contact(++book.lastId);
                    book.contacts.put(contact.id, contact);
                }
                Element data = child(item, "Data");
                contact.vcard = data == null ? "" : data.getTextContent();
                contact.version = ++book.version;
                device.ids.put(contact.id, luid);
                device.versions.put(contact.id, contact.version);
                session.received.add(contact.id);
            }
            out.open("Status").leaf("CmdID", String.valueOf(++cmdId[0])).leaf("MsgRef", msgId)
                    .leaf("CmdRef", text(child(command, "CmdID"))).leaf("Cmd", name);
            if (contact != null) {
                out.leaf("TargetRef", String.valueOf(contact.id));
            }
            out.leaf("SourceRef", luid).leaf("Data", String.valueOf(code)).close();
        }
    }

    /** Writes the server's Sync: what the device lacks. */
    private void serverSync(Session session, Book book, Xml out, int[] cmdId) {
        Device device = session.device;
        session.sent.clear();
        out.open("Sync").leaf("CmdID", String.valueOf(++cmdId[0]))
                .open("Target").leaf("LocURI", session.clientDb).close()
                .open("Source").leaf("LocURI", DATABASE).close();
        int changes = 0;
        for (Contact contact : book.contacts.values()) {
            String luid = device.ids.get(contact.id);
            Long known = device.versions.get(contact.id);
            String name;
            if (contact.deleted) {
                name = luid != null ? "Delete" : null;
            } else if (luid == null) {
                name = "Add";
            } else {
                boolean slow = session.syncType == 201 && !session.received.contains(contact.id);
                name = slow || known == null || known < contact.version ? "Replace" : null;
            }
            if (name == null) {
                continue;
            }
            changes++;
            session.sent.put(++cmdId[0], new Sent(contact.id, contact.version));
            out.open(name).leaf("CmdID", String.valueOf(cmdId[0]))
                    .open("Meta").leaf("Type", "text/vcard").close()
                    .open("Item");
            if (luid != null) {
                out.open("Target").leaf("LocURI", luid).close();
            }
            out.open("Source").leaf("LocURI", String.valueOf(contact.id)).close()
                    .leaf("Data", contact.vcard).close().close();
        }
        out.leaf("NumberOfChanges", String.valueOf(changes)).close();
        session.serverSyncSent = true;
    }

    /** Takes the client's status for a command of the server; true for the Sync's status. */
    private boolean onStatus(Session session, Element status) {
        String cmd = text(child(status, "Cmd"));
        if ("Sync".equals(cmd)) {
            return session.serverSyncSent;
        }
        Sent sent = session.sent.remove(Integer.valueOf(text(child(status, "CmdRef")).trim()));
        int code = Integer.parseInt(text(child(status, "Data")).trim());
        if (sent == null) {
            return false;
        }
        if ("Delete".equals(cmd)) {
            session.device.ids.remove(sent.id);
            session.device.versions.remove(sent.id);
        } else if (code >= 200 && code < 300) {
            session.device.versions.put(sent.id, sent.version);
        }
        return false;
    }

    private void status(Xml out, int[] cmdId, String msgRef, String cmdRef, String cmd, int code) {
        out.open("Status").leaf("CmdID", String.valueOf(++cmdId[0])).leaf("MsgRef", msgRef)
                .leaf("CmdRef", cmdRef).leaf("Cmd", cmd).leaf("Data", String.valueOf(code)).close();
    }

    private static String uri(Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? null : text(child(element, "LocURI"));
    }

    private static List<Element> children(Element parent) {
        List<Element> result = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static Element child(Element parent, String name) {
        if (parent != null) {
            for (Element element : children(parent)) {
                if (element.getTagName().equals(name)) {
                    return element;
                }
            }
        }
        return null;
    }

    private static String text(Element element) {
        return element == null ? null : element.getTextContent();
    }

    /** A small XML writer: elements with escaped text, no namespaces. */
    private static final class Xml {
        private final StringBuilder text = new StringBuilder();
        private final List<String> open = new ArrayList<String>();

        Xml open(String name) {
            text.append('<').append(name).append('>');
            open.add(name);
            return this;
        }

        Xml close() {
            text.append("</").append(open.remove(open.size() - 1)).append('>');
            return this;
        }

        Xml leaf(String name, String value) {
            if (value == null) {
                text.append('<').append(name).append("/>");
                return this;
            }
            text.append('<').append(name).append('>');
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '<') {
                    text.append("&lt;");
                } else if (c == '>') {
                    text.append("&gt;");
                } else if (c == '&') {
                    text.append("&amp;");
                } else if (c == '\r') {
                    text.append("&#13;");
                } else {
                    text.append(c);
                }
            }
            text.append("</").append(name).append('>');
            return this;
        }

        @Override
        public String toString() {
            return text.toString();
        }
    }

    public static void main(String[] args) throws IOException {
        NabServer server = new NabServer();
        for (String account : args) {
            int colon = account.indexOf(':');
            server.addAccount(account.substring(0, colon), account.substring(colon + 1));
        }
        server.start();
        System.out.println("NAB server on port " + PORT + PATH + " for " + server.passwords.keySet());
    }
}
