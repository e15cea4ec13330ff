/*
 * Sends a one-off statistics report as an HTTP GET. It gathers the SIP user and domain, a device
 * identifier and the app version, URL-encodes them into the query string, logs the response and
 * shuts the client down. It does blocking network I/O, so it must run off the main thread.
 */
package my.cybelix;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.jalvatra.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

final class HttpRegistrationTrigger implements Runnable {
	
	@Override
	final public void run() {
		Log.d("Starting http registration trigger");

		HttpClient httpclient = new DefaultHttpClient();

		BasicResponseHandler responseHandler = new BasicResponseHandler();

		Log.d("Http registration trigger - preparing data");

		String privateId = String.format("%s%s@%s", VippieApplication.getSettings().getUserName(), "_ht1",
				VippieApplication.getSettings().getDomain());

		Context context = VippieApplication.appContext;
		// Without an application context no report is sent, but the client is still shut down at
		// the end.
		if (context != null) {
			String deviceId = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
			try {
				String packageName = context.getPackageName();
				// Written to the shared VippieApplication.appVersionTag, so other code sees the
				// version found here, or Unknown if the package lookup fails.
				VippieApplication.appVersionTag = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				VippieApplication.appVersionTag = "Unknown";
			}
			// fall back to the hardware serial when no device id is available
			String deviceIdentifier = deviceId == null ? Build.SERIAL : deviceId;

			String msg = String.format("http://stats.example/android_logs/reporting_get/stat.php?UserAgent=%s&PrivateID=%s&ClientType=%s&DeviceID=%s&AppVersion=%s",
					encode(VippieApplication.userAgent), encode(privateId), "YL_ANDROID",
					encode(deviceIdentifier),
					encode(VippieApplication.appVersionTag));
			HttpGet request = new HttpGet(msg);

			Log.d("HttpTriggerURL: " + String.valueOf(request.getURI()));

			// execute report stat
			try {
				// A status of 300 or above makes the handler throw HttpResponseException, a
				// ClientProtocolException; every failure is printed, not rethrown.
				String response = httpclient.execute(request, responseHandler);
				Log.d("HttpTriggerResponse: " + response);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		httpclient.getConnectionManager().shutdown();
	}

	private static String encode(String value) {
		try {
			// String.valueOf turns null into the text null before encoding, so no input value
			// throws here.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
}
