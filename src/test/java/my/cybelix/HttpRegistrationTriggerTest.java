package my.cybelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The statistics request the app sends once registered: stats.example (the hosts file) is a small
 * HTTP endpoint here, on the port the code's URL names, that records each request and answers 200.
 */
@RunWith(NewProcess.class)
public class HttpRegistrationTriggerTest {
	@Test
	public void registrationSendsTheStatisticsRequest() throws Exception {
		// The server's handler thread adds while the test thread polls the list in runUntil, so
		// the list must be thread-safe.
		List<URI> requests = new CopyOnWriteArrayList<URI>();
		HttpServer stats = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		stats.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI());
			byte[] ok = "OK".getBytes(StandardCharsets.US_ASCII);
			exchange.sendResponseHeaders(200, ok.length);
			exchange.getResponseBody().write(ok);
			// Closing the exchange ends the response so the app's request completes.
			exchange.close();
		});
		stats.start();
		try {
			SignedIn.main();
			// runUntil keeps the main looper moving while the app's threads register and send the
			// request.
			assertTrue(AndroidHost.runUntil(() -> !requests.isEmpty(), 10000));
		} finally {
			// Stopped in finally with no delay, so the port is released even when the wait fails.
			stats.stop(0);
		}
		URI request = requests.get(0);
		assertEquals("/android_logs/reporting_get/stat.php", request.getPath());
		String query = request.getQuery();
		// The private id is the user name plus "_ht1@" plus the domain from the settings.
		assertTrue(query, query.contains("PrivateID=alice_ht1@" + VippieApplication.getSettings().getDomain()));
		assertTrue(query, query.contains("ClientType=YL_ANDROID"));
		assertTrue(query, query.contains("AppVersion=1.0"));
		assertTrue(query, query.contains("UserAgent=" + VippieApplication.userAgent));
	}
}
