/*
 * Keeps one MSRP connection open for deferred SMS: it takes host and port from the target URI,
 * connects, sends an empty SEND, then reads lines until the stream ends. Each incoming SEND chunk
 * is collected from its start line to its closing marker, answered with a 200 OK report and handed
 * to the parts store with its Message-ID and Byte-Range. cleanAndStop may run from another thread,
 * and closing the socket there ends the blocking read.
 */
package my.cybelix.messages;

import com.jalvatra.util.Log;

import my.cybelix.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Handles msrp session for deffered sms. Connects to the MSRP media address and listens to MSRP SEND messages.
 * Sends appropriate reports and forwards the parts to {@link DeferredSmsPartsManager}. 
 * 
 */
final class MsrpSessionThread extends Thread {

	final MsrpSessionManager owner;
	
	private final DeferredSmsPartsManager messageStore = new DeferredSmsPartsManager();
	
	private BufferedReader reader;
	private PrintStream writer;
	/**
	 * volatile since cleanAndStop, possibly on another thread, reads these while run may still be
	 * setting them.
	 */
	private volatile Socket socket;
	private volatile boolean stopped;
	
	private String targetUri;
	private String localUri;

	public MsrpSessionThread(MsrpSessionManager owner, String targetUri, String localUri) {
		this.owner = owner;
		this.targetUri = targetUri.trim();
		this.localUri = localUri.trim();
	}

	private String extractHost() {
		try {
			int prefix = this.targetUri.indexOf("//");
			if (prefix > 0) {
				int separator = this.targetUri.indexOf(":", prefix);
				return this.targetUri.substring(prefix + 2, separator);
			}
		} catch (Exception ex) {
			Log.w("DefferedSmsHandler - Error while extracting host: " + ex);
		}
		
		return null;
	}

	private int extractPort() {
		try {
			int prefix = this.targetUri.indexOf("//");
			if (prefix > 0) {
				// Port is the text between that colon and the next slash, 2855 in the same
				// example; any failure gives 0.
				int portStart = this.targetUri.indexOf(":", prefix) + 1;
				int portEnd = this.targetUri.indexOf("/", portStart);
				
				return Integer.parseInt(this.targetUri.substring(portStart, portEnd));
			}
		} catch (Exception ex) {
			Log.w("DefferedSmsHandler - Error while extracting port: " + ex);
		}
			
		return 0;
	}

	@Override
	public final void run() {
		String host = extractHost();
		int port = extractPort();
		
		try {
			Log.d(String.format("DefferedSmsHandler host: %s port: %d", host, port));
			
			// With no host or no positive port nothing connects, and finally still runs
			// cleanAndStop.
			if(!StringUtils.isEmpty(host) && port > 0) {
				//connect
				Socket socket = new Socket();
				this.socket = socket;
				// cleanAndStop may have run before the socket was stored; closing it here makes
				// connect throw, so run exits.
				if (this.stopped) {
					socket.close();
				}
				socket.connect(new InetSocketAddress(host, port));
				this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream(), "UTF-8"));
				this.writer = new PrintStream(this.socket.getOutputStream());
				
				//send empty chunk to initialize MSRP session
				Log.d("DefferedSmsHandler - initializing MSRP session");
				String request = String.format("MSRP 30672t SEND\r\nTo-Path: %s\r\nFrom-Path: %s\r\nMessage-ID: 30671m\r\nByte-Range: 1-0/0\r\nSuccess-Report: no\r\nFailure-Report: no\r\n-------30672t$\r\n", targetUri, localUri);
				this.writer.write(request.getBytes("UTF-8"));
				
				//start listening
				readResponses(this.reader);
			}
		} catch (Exception ex) {                               
			Log.e("DefferedSmsHandler - thread exited: " + ex);
		} finally {
			cleanAndStop();
		}
		
		Log.d("DefferedSmsHandler - thread finished");
	}

	private void readResponses(BufferedReader reader) throws IOException {
		String line;
		String msrpId = null;
		String end = null;
		String part = null;
		StringBuffer buffer = null;
		String byteRange = null;
		String messageId = null;
		String fromMsrpPath = null;
		String toMsrpPath = null;
		
		Log.d("DefferedSmsHandler - listening for response");
		while ((line = reader.readLine()) != null) {
			// A SEND start line opens a chunk; the text between "MSRP " and "SEND" is the
			// transaction id, so id ab12 gives markers -------ab12$ and -------ab12+.
			if (line.matches("MSRP .+ SEND")) {
				int space = line.indexOf("SEND");
				msrpId = line.substring(4, space).trim();
				
				//Transaction end and part marker
				end = String.format(MSRP_TRANSACTION_END_FORMAT, msrpId);
				part = String.format(MSRP_PART_FORMAT, msrpId);
				
				//Start building message
				buffer = new StringBuffer(512);
			} else if (line.matches("Message-ID: .+")) {
				messageId = line.substring("Message-ID: ".length()).trim();
			} else if (line.matches("Byte-Range: .+")) {
				byteRange = line.substring("Byte-Range: ".length()).trim();
			} else if (line.matches("From-Path: .+")) {
				fromMsrpPath = line.substring("From-Path: ".length()).trim();
			} else if (line.matches("To-Path: .+")) {
				toMsrpPath = line.substring("To-Path: ".length()).trim();
			} else if (line.equals(end)) {
				String sms = buffer.append(line + "\r\n").toString();
				Log.v("DefferedSmsHandler - Msrp message last part received: \n" + sms);
				buffer = null;
					
				//Send report
				sendReport(msrpId, messageId, toMsrpPath, fromMsrpPath);
				
				//Remember sms part
				this.messageStore.onPartReceived(messageId, byteRange, sms);
			} else if (line.equals(part)) {
				String sms = buffer.append(line + "\r\n").toString();
				Log.v("DefferedSmsHandler - Msrp message part received: \n" + sms);
				buffer = null;
					
				//Send report
				sendReport(msrpId, messageId, toMsrpPath, fromMsrpPath);
				
				//Remember sms part
				this.messageStore.onPartReceived(messageId, byteRange, sms);
			}
			
			//Append current line
			if (buffer != null) {
				buffer.append(line + "\r\n");
			}
		}
		
		Log.d("DefferedSmsHandler end of stream");
	}

	private void sendReport(String msrpId, String messageId, String toMsrpPath, String fromMsrpPath) throws IOException {
		Log.d("DefferedSmsHandler - sending MSRP SEND OK");
		
		// The paths are swapped: the received From-Path becomes To-Path and the received To-Path
		// becomes From-Path, so the report goes back to the sender.
		String report = String.format(MSRP_REPORT_FORMAT, msrpId, fromMsrpPath, toMsrpPath, messageId, msrpId);
		Log.v("DefferedSmsHandler - sending report: " + report);
		this.writer.write(report.getBytes("UTF-8"));
	}

	public final void cleanAndStop() {
		Log.d("DefferedSmsHandler - cleanAndStop");
		Log.d("DefferedSmsHandler - clean");
		// May run twice, from stop and from run's finally; each close has its own try, so a null
		// or closed stream doesn't stop the others.
		this.stopped = true;
		
		try {
			this.reader.close();
		} catch (Exception ex) {}
		
		try {
			this.writer.close();
		} catch (Exception ex) {}
		
		try {
			this.socket.close();
		} catch (Exception ex) {}
	}

	/**
	 * Seven dashes and the transaction id close a chunk, followed by $ when the message is
	 * complete or + when more chunks follow.
	 */
	private static final String MSRP_TRANSACTION_END_FORMAT = "-------%s$";
	private static final String MSRP_PART_FORMAT = "-------%s+";
	
	/**
	 * Parameters:
	 * 1. Transaction Id
	 * 2. To-Path
	 * 3. From-Path
	 * 4. Message-ID
	 * 5. Transaction Id
	 */
	private static final String MSRP_REPORT_FORMAT = "MSRP %s 200 OK\r\n" +
			"To-Path: %s\r\n" +
			"From-Path: %s\r\n" +
			"Message-ID: %s\r\n" +
			"-------%s$\r\n";
}
