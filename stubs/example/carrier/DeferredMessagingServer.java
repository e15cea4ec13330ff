/*
 * Serves stored messages on two fixed ports, each with one daemon thread handling one connection
 * at a time. The HTTP side answers a deferred-list GET without credentials with a digest
 * challenge, then checks the retried Authorization against that challenge's nonce and opaque and
 * lists the caller's messages. The MSRP side waits for the client's first SEND, then pushes each
 * stored message as chunked SENDs and drops it from the store after as many 200 OK lines as
 * chunks. The maps are shared between the threads under the object's lock.
 */
package example.carrier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the carrier's deferred-messaging servers, which are outside the app: the XCAP server
 * (HTTP on port 9110) that lists the messages stored for a user, behind digest authentication
 * (RFC 2617, qop auth-int), and the MSRP endpoint (port 2855, RFC 4975) that delivers them. The
 * MSRP session of a user is the path msrp://HOST:2855/USER@DOMAIN;tcp (the SIP stack stand-in
 * answers the deferred-SMS INVITE with it). Each stored message goes as a SIP MESSAGE in a
 * multipart body, cut into chunks of at most chunkSize bytes; it leaves the store once its chunks
 * are acknowledged with 200 OK. offerQop makes the challenge offer other qop options.
 */
public final class DeferredMessagingServer {
	public static final int XCAP_PORT = 9110;
	public static final int MSRP_PORT = 2855;

	private final String realm;
	private final int chunkSize;
	/** "sip:user@domain" to password. */
	private final Map<String, String> passwords = new HashMap<String, String>();
	/** "user@domain" to the stored messages, each {from, text}. */
	private final Map<String, List<String[]>> stored = new HashMap<String, List<String[]>>();
	private final Map<String, String> opaques = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private final List<ServerSocket> sockets = new ArrayList<ServerSocket>();
	private int nextId;
	private int refused;
	private String qop = "auth-int";

	public DeferredMessagingServer(String realm, int chunkSize) {
		this.realm = realm;
		this.chunkSize = chunkSize;
	}

	public synchronized void addUser(String address, String password) {
		passwords.put(address, password);
	}

	/** Stores a message for the user "user@domain" from the SIP address. */
	public synchronized void store(String to, String from, String text) {
		List<String[]> list = stored.get(to);
		if (list == null) {
			stored.put(to, list = new ArrayList<String[]>());
		}
		list.add(new String[] { from, text });
	}

	/** The qop options the challenge offers, e.g. "auth" or "auth,auth-int". */
	public synchronized void offerQop(String options) {
		qop = options;
	}

	/** How many authorizations were refused. */
	public synchronized int refused() {
		return refused;
	}

	public synchronized int waiting(String to) {
		List<String[]> list = stored.get(to);
		return list == null ? 0 : list.size();
	}

	public void start() throws IOException {
		listen(XCAP_PORT, true);
		listen(MSRP_PORT, false);
	}

	public void stop() {
		for (ServerSocket socket : sockets) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void listen(int port, final boolean xcap) throws IOException {
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(port));
		sockets.add(server);
		Thread thread = new Thread("deferred-messaging-" + port) {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try (Socket s = server.accept()) {
						s.setSoTimeout(10000);
						if (xcap) {
							serveXcap(s);
						} else {
							serveMsrp(s);
						}
					} catch (IOException e) {
						// closed, or the client went away: next connection
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	// ---- XCAP: GET .../users/sip:USER@DOMAIN/deferred-list ----

	private void serveXcap(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		String requestLine = in.readLine();
		Map<String, String> headers = new HashMap<String, String>();
		for (String line; (line = in.readLine()) != null && line.length() > 0;) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
		}
		String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
		String response;
		if (parts.length != 3 || !parts[0].equals("GET") || !parts[1].endsWith("/deferred-list")
				|| parts[1].indexOf("/users/") < 0) {
			response = reply("400 Bad Request", "", "");
		} else {
			String identity = parts[1].substring(parts[1].indexOf("/users/") + 7, parts[1].lastIndexOf('/'));
			String authorization = headers.get("authorization");
			if (authorization == null || !authorization.startsWith("Digest ")) {
				response = challenge(identity);
			} else if (!verify(identity, "GET", parts[1], authorization)) {
				synchronized (this) {
					refused++;
				}
				response = reply("403 Forbidden", "", "");
			} else {
				StringBuilder list = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<deferred-list>\r\n");
				synchronized (this) {
					List<String[]> messages = stored.get(identity.substring(identity.indexOf(':') + 1));
					for (int i = 0; messages != null && i < messages.size(); i++) {
						list.append("<history id=\"").append(i + 1).append("\" from=\"").append(messages.get(i)[0]).append("\"/>\r\n");
					}
				}
				list.append("</deferred-list>\r\n");
				response = reply("200 OK", "Content-Type: application/vnd.oma.im.deferred-list+xml\r\n", list.toString());
			}
		}
		OutputStream out = s.getOutputStream();
		out.write(response.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private synchronized String challenge(String identity) {
		String nonce = new BigInteger(96, random).toString(16);
		String opaque = new BigInteger(64, random).toString(16);
		opaques.put(nonce, opaque);
		return reply("401 Unauthorized", "WWW-Authenticate: Digest realm=\"" + realm + "\", nonce=\"" + nonce
				+ "\", opaque=\"" + opaque + "\", qop=\"" + qop + "\", algorithm=MD5\r\n", "");
	}

	/**
	 * RFC 2617 with the qop the client chose from the offered ones; for auth-int the request has no
	 * body, so H(entity-body) is MD5 of "".
	 */
	private synchronized boolean verify(String identity, String method, String uri, String authorization) {
		Map<String, String> p = new HashMap<String, String>();
		for (String item : authorization.substring(7).split(",")) {
			int eq = item.indexOf('=');
			if (eq > 0) {
				p.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim().replace("\"", ""));
			}
		}
		String password = passwords.get(identity);
		String nonce = p.get("nonce");
		if (password == null || nonce == null || !identity.equals(p.get("username")) || !realm.equals(p.get("realm"))
				|| !uri.equals(p.get("uri")) || !Arrays.asList(qop.split(",")).contains(p.get("qop"))
				|| !String.valueOf(opaques.get(nonce)).equals(p.get("opaque"))) {
			return false;
		}
		String ha1 = md5(identity + ":" + realm + ":" + password);
		String ha2 = md5(method + ":" + uri + ("auth-int".equals(p.get("qop")) ? ":" + md5("") : ""));
		String expected = md5(ha1 + ":" + nonce + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2);
		return expected.equals(p.get("response"));
	}

	private static String reply(String status, String headers, String body) {
		return "HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length
				+ "\r\nConnection: close\r\n\r\n" + body;
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- MSRP ----

	private void serveMsrp(Socket s) throws IOException {
		// The client's opening SEND gets no response here, whereas RFC 4975 has the receiver of a
		// SEND answer it unless the request's Failure-Report header is "no".
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		String toPath = null;
		String fromPath = null;
		// the client's first (empty) SEND opens the session
		for (String line; (line = in.readLine()) != null && !line.startsWith("-------");) {
			if (line.startsWith("To-Path: ")) {
				toPath = line.substring(9).trim();
			} else if (line.startsWith("From-Path: ")) {
				fromPath = line.substring(11).trim();
			}
		}
		if (toPath == null || fromPath == null) {
			return;
		}
		String user = toPath.substring(toPath.lastIndexOf('/') + 1);
		if (user.indexOf(';') >= 0) {
			user = user.substring(0, user.indexOf(';'));
		}
		List<String[]> messages;
		synchronized (this) {
			messages = stored.containsKey(user) ? new ArrayList<String[]>(stored.get(user)) : new ArrayList<String[]>();
		}
		OutputStream out = s.getOutputStream();
		for (String[] message : messages) {
			int chunks = send(out, toPath, fromPath, user, message);
			for (int acked = 0; acked < chunks;) {
				String line = in.readLine();
				if (line == null) {
					return;
				}
				// Any 200 OK response counts toward the chunks, whatever its transaction id, while
				// RFC 4975 matches each response to its request by that id.
				if (line.matches("MSRP \\S+ 200 OK")) {
					acked++;
				}
			}
			synchronized (this) {
				stored.get(user).remove(message);
			}
		}
	}

	/** Sends the message in chunks; gives their count. */
	private int send(OutputStream out, String toPath, String fromPath, String user, String[] message) throws IOException {
		int id;
		synchronized (this) {
			id = ++nextId;
		}
		String boundary = "deferred" + id;
		String body = "--" + boundary + "\r\nContent-Type: message/sip\r\n\r\n"
				+ "MESSAGE sip:" + user + " SIP/2.0\r\n"
				+ "From: <" + message[0] + ">\r\n"
				+ "To: <sip:" + user + ">\r\n"
				+ "Call-ID: " + id + "@deferred\r\n"
				+ "Content-Type: text/plain\r\n\r\n"
				+ message[1] + "\r\n--" + boundary + "--\r\n";
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		int count = 0;
		for (int start = 0; start < bytes.length; count++) {
			int end = Math.min(bytes.length, start + chunkSize);
			// a CR LF pair stays in one chunk
			if (end < bytes.length && bytes[end - 1] == '\r') {
				end++;
			}
			String transaction = "t" + id + "x" + count;
			StringBuilder chunk = new StringBuilder();
			chunk.append("MSRP ").append(transaction).append(" SEND\r\n");
			chunk.append("To-Path: ").append(fromPath).append("\r\n");
			chunk.append("From-Path: ").append(toPath).append("\r\n");
			chunk.append("Message-ID: m").append(id).append("\r\n");
			chunk.append("Byte-Range: ").append(start + 1).append('-').append(end).append('/').append(bytes.length).append("\r\n");
			if (start == 0) {
				chunk.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n");
			}
			chunk.append("\r\n");
			out.write(chunk.toString().getBytes(StandardCharsets.UTF_8));
			out.write(bytes, start, end - start);
			out.write(("\r\n-------" + transaction + (end == bytes.length ? "$" : "+") + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			start = end;
		}
		return count;
	}
}
