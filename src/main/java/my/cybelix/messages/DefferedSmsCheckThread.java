/*
 * Runs once in the background: it sends a hand-built HTTP GET for the account's deferred list to a
 * fixed server over a plain socket, and if the reply lists entries it asks the SIP manager to
 * start deferred SMS delivery to the given media address. A 401 carrying a digest challenge is
 * answered by repeating the request once with an Authorization header built from the challenge, a
 * fresh cnonce and the account password. Interrupting the thread stops it between steps, and run
 * ends by reporting to its owner.
 */
package my.cybelix.messages;

import com.jalvatra.sip.SipAccount;
import com.jalvatra.util.Log;

import my.cybelix.VippieApplication;
import my.cybelix.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks if there are any stored sms messages on XDMS server. If there are -
 * sends the deferred sms request to start the transmission.
 * 
 */
final class DefferedSmsCheckThread extends Thread {

	final DefferedSmsInitializer owner;

	private static final SecureRandom RANDOM = new SecureRandom();

	private String mediaAddress;
	private SipAccount sipAccount;
	/**
	 * Set by getAuthHeader before buildResponseForChallenge reads it, so the header and the hash
	 * share one value.
	 */
	private String cnonce;

	public DefferedSmsCheckThread(DefferedSmsInitializer owner,
			String mediaAddress, SipAccount account) {
		this.owner = owner;
		this.mediaAddress = mediaAddress;
		this.sipAccount = account;
	}

	@Override
	public final void run() {
		boolean hasMessagesAvailable = false;
		SipAccount account = this.sipAccount;

		// Check if there are any messages awaiting transmission
		if (!isInterrupted()) {
			Log.d("Checking if deffered sms messages are available...");
			hasMessagesAvailable = checkAvailability(null);
			Log.d("Deffered messages available: " + hasMessagesAvailable);
		}

		// If there are any messages - send the deferred sms request
		if (!isInterrupted() && hasMessagesAvailable) {
			// Reached only when entries were found and no interrupt was set, including the ones
			// checkAvailability sets on failure.
			Log.d("Sending deffered sms request...");
			
			try {
				Log.d("Deffered sms request sent: " + VippieApplication.getSipManager().initDefferedSms(
						String.format("%s@%s", account.user, account.domain),
						"Deferred@carrier.example",
						this.mediaAddress, account.user,
						account.domain,
						account.authUser, account.password,
						account.proxy));
			} catch (Exception ex) {
				Log.w(ex);
			}
		}

		// Lets the initializer drop its reference to this thread; calls from a thread it no longer
		// holds are ignored.
		this.owner.onThreadFinished();
	}

	private boolean checkAvailability(DigestChallenge challenge) {
		boolean isAvailable = false;

		// At most five passes with a 10 s connect timeout, 20 s read timeout and 2 s pause;
		// success breaks out, and each failure path sets the interrupt flag, which ends the loop
		// at the sleep.
		for (int attempts = 0; !isInterrupted(); ++attempts) {
			if (attempts >= 5) {
				break;
			}

			Socket s = null;
			BufferedReader in = null;
			PrintWriter out = null;

			try {
				//Open connection
				s = new Socket();
				s.setSoTimeout(20000);
				s.connect(new InetSocketAddress("proxy11.carrier.example", 9110), 10000);

				//Read and write
				out = new PrintWriter(s.getOutputStream());
				in = new BufferedReader(new InputStreamReader(s.getInputStream()));

				sendCheckRequest(out, String.format(
						"%s@%s", this.sipAccount.user, this.sipAccount.domain), challenge);
				isAvailable = readCheckResponse(in);
				break;

				//Authorization required
			} catch (DigestChallengeException ex) {
				Log.d("Authorization required");

				// A second challenge, after credentials were already sent, ends the check; the
				// first one restarts it through one recursive call that sends the Authorization
				// header.
				if (challenge != null) {
					Log.w("Authorization failed while checking deffered sms availability");
					interrupt();
				} else {
					return checkAvailability(ex.getChallenge());
				}
			} catch (Exception ex) {
				Log.w("Error while checking deffered sms availability: " + ex);
				// The current thread is this one, so this also skips the deferred sms request in
				// run.
				Thread.currentThread().interrupt();
			} finally {
				//Close socket
				try {out.close();} catch (Exception ignored) {}
				try {in.close();} catch (Exception ignored) {}
				try {s.close();} catch (Exception ignored) {}
			}

			//Wait some time before retry
			try {
				Thread.sleep(2000);
			} catch (InterruptedException ex) {
				interrupt();
			}
		}

		return isAvailable;
	}

	private void sendCheckRequest(PrintWriter out, String userAddress,
			DigestChallenge challenge) {
		Log.d("Sending deffered sms check request");

		// Build header
		String authHeader = (challenge == null) ? ""
				: getAuthHeader(userAddress, challenge);
		// Without a challenge the auth header is empty and the loop below leaves it out;
		// Connection: close makes the server end the stream, which is what stops
		// readCheckResponse.
		String[] headers = { 
				String.format("Host: %s:%d", "proxy11.carrier.example", 9110),
				String.format("X-3GPP-Intended-Identity: sip:%s", userAddress),
				"Connection: close",
				authHeader};

		// Build content
		StringBuilder content = new StringBuilder(512);
		content.append(String.format("GET %s %s", deferredListUrl(userAddress),
				"HTTP/1.1"));
		for (String header : headers) {
			if (!StringUtils.isEmpty(header)) {
				content.append("\r\n").append(header);
			}
		}
		content.append("\r\n\r\n");

		// Write to stream
		String msg = content.toString();
		out.print(msg);
		out.flush();
	}

	/**
	 * Used as both request target and digest uri, so the header and the hash name the same uri.
	 */
	private static String deferredListUrl(String userAddress) {
		return String
				.format("http://xcap.carrier.example/services/org.openmobilealliance.deferred-list/users/sip:%s/deferred-list",
						userAddress);
	}

	private String getAuthHeader(String userAddress, DigestChallenge challenge) {
		String realm = VippieApplication.getSettings().getRealm();
		// Nonce count
		String nc = "00000001";
		// 64 random bits in hex, at most 16 digits; it is set before the params array, whose last
		// entry hashes it. nc stays 00000001 since each challenge is answered once.
		this.cnonce = new BigInteger(64, RANDOM).toString(16);

		String[][] params = {
				{ "username", "sip:" + userAddress },
				{ "realm", realm },
				{ "nonce", challenge.getNonce() },
				{ "uri", deferredListUrl(userAddress) },
				{ "opaque", challenge.getOpaque() },
				{ "algorithm", "md5" },
				{ "qop", qopFor(challenge) },
				{ "nc", nc }, 
				{ "cnonce", this.cnonce },
				{ "response", buildResponseForChallenge(challenge, nc) } 
		};

		StringBuilder sb = new StringBuilder(128);
		sb.append("Authorization:").append(" ").append("Digest").append(" ");

		// Every value is quoted, algorithm, qop and nc included: Authorization: Digest
		// username="sip:u@d", realm="r", ..., response="<32 hex digits>".
		final String field = "\"%s\"";
		final int last = params.length - 1;
		for (int i = 0; i < params.length; ++i) {
			String[] p = params[i];
			sb.append(p[0]).append("=").append(String.format(field, p[1]));

			if (i < last) {
				sb.append(", ");
			}
		}

		return sb.toString();
	}

	/**
	 * The qop the Authorization header sends and the response uses: auth-int where the challenge
	 * offers it (its qop may be a list such as "auth,auth-int"), else auth.
	 */
	private static String qopFor(DigestChallenge challenge) {
		for (String option : challenge.getQop().split(",")) {
			if (option.trim().equals("auth-int")) {
				return "auth-int";
			}
		}
		return "auth";
	}

	/**
	 * Digest response: MD5(HA1:nonce:nc:cnonce:qop:HA2), where HA1 =
	 * MD5(sip:user@domain:realm:password) and HA2 = MD5(method:uri:md5) for qop auth-int (md5 of
	 * the empty body) or MD5(method:uri) for qop auth.
	 */
	private String buildResponseForChallenge(DigestChallenge challenge, String nc) {
		Log.v("Calculating response");

		// Credentials come from the SIP manager's current account, and realm from the same
		// settings getAuthHeader reads.
		SipAccount account = VippieApplication.getSipManager().getAccount();
		String userAddress = String.format("%s@%s",
				account.user, account.domain);
		String realm = VippieApplication.getSettings().getRealm();
		String password = account.password;

		final String cnonce = this.cnonce;
		final String method = "GET";
		final String uri = deferredListUrl(userAddress);
		final String md5 = "d41d8cd98f00b204e9800998ecf8427e";
		final String qop = qopFor(challenge);

		// MD5(concat(A1))
		String H_A1 = md5Hex(String.format("%s:%s:%s",
				"sip:" + userAddress, realm, password));
		// MD5(concat(A2))
		String H_A2 = qop.equals("auth-int") ? md5Hex(String.format("%s:%s:%s",
				method, uri, md5)) : md5Hex(String.format("%s:%s",
				method, uri));

		// H(A1):nonce:nc:cnonce:qop:H(A2)
		String KD = String.format("%s:%s:%s:%s:%s:%s",
				H_A1, challenge.getNonce(), nc, cnonce, qop, H_A2);

		return md5Hex(KD);
	}

	private boolean readCheckResponse(BufferedReader in) throws IOException,
			DigestChallengeException {
		Log.d("Waiting for deffered sms check response");

		// Stays 0 on an empty stream, which matches no case and gives false.
		int responseStatus = 0;
		Map<String, String> headers = new HashMap<String, String>();

		// Read response
		StringBuilder data = new StringBuilder(128);
		String line;
		boolean isHeaders = true;
		boolean isStatus = true;
		// The first line is the status line, a blank line ends the headers, and all later lines
		// form the body, rejoined with newlines.
		while ((line = in.readLine()) != null) {
			if (isStatus) {
				responseStatus = parseStatusCode(line);
				isStatus = false;
			} else if (line.trim().equals("")) {
				isHeaders = false;
			} else if (isHeaders) {
				// Only "Name: value" lines are kept; keys keep their case, so the 401 branch finds
				// only the exact name WWW-Authenticate.
				int headerSplitter = line.indexOf(": ");
				if (headerSplitter > 0) {
					headers.put(line.substring(0, headerSplitter),
							line.substring(headerSplitter + 2));
				}
			} else {
				data.append(line).append("\n");
			}
		}

		// Check status
		boolean isAvailable = false;
		String dataString = data.toString();
		// 200 counts as available only if the body holds a <history element; a 401 lacking nonce,
		// opaque or qop, and any other status, give false.
		switch (responseStatus) {
			case 200:
				if (dataString.contains("<history ")) {
					isAvailable = true;
				}
				break;

			case 401:
				// Get nonce, opaque and qop
				String digest = headers.get("WWW-Authenticate");
				if (digest != null) {
					String nonce = extractDigestParam(digest, "nonce");
					String opaque = extractDigestParam(digest, "opaque");
					String qop = extractDigestParam(digest, "qop");

					if (nonce != null && opaque != null && qop != null) {
						// Thrown rather than returned so checkAvailability's catch can retry with
						// the challenge.
						throw new DigestChallengeException(new DigestChallenge(
								nonce, opaque, qop));
					}
				}

				Log.w("Error parsing digest header - nonce not found");
				break;
		}

		return isAvailable;
	}

	private static String extractDigestParam(String digest, String param) {
		String value = null;

		// Takes the first quoted string after the first occurrence of the name: nonce in Digest
		// realm="r", nonce="abc" gives abc; no name or no quotes give null.
		int i = digest.indexOf(param);
		if (i >= 0) {
			int start = digest.indexOf("\"", i + param.length()) + 1;
			int end = digest.indexOf("\"", start);
			if (start > 0 && end > 0) {
				value = digest.substring(start, end);
			}
		}

		return value;
	}

	private static int parseStatusCode(String statusLine) {
		try {
			// "HTTP/1.1 200 OK" gives 200; a line without two spaces or with a non-numeric code
			// gives -1.
			int statusStart = statusLine.indexOf(" ") + 1;
			if (statusStart > 0) {
				int statusEnd = statusLine.indexOf(" ", statusStart);
				if (statusEnd > 0) {
					String status = statusLine.substring(statusStart,
							statusEnd);
					return Integer.parseInt(status);
				}
			}
		} catch (NumberFormatException ex) {
			Log.w("DefferedSmsInitializer error parsing status from response");
		}

		return -1;
	}

	private static String md5Hex(String in) {
		String res = null;

		try {
			byte[] text = in.getBytes("UTF-8");
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(text);
			byte[] digest = md.digest();

			BigInteger bigInt = new BigInteger(1, digest);
			res = bigInt.toString(16);

			// Generate 32 character padded string
			while (res.length() < 32) {
				// BigInteger drops leading zeros, so padding restores the 32 hex digits; any
				// exception leaves null.
				res = "0" + res;
			}
		} catch (Exception ex) {
			Log.w("Error calculating md5: " + ex);
		}

		return res;
	}
}
