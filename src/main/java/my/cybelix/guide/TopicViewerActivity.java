/*
 * Shows one guide page in a WebView, taking the window title and URL from the launching intent,
 * and finishes at once if the URL is empty. When EXTRA_AUTHENTICATION is 1, the request carries a
 * Basic Authorization header built from the stored user name and domain. Above API level 7 that
 * header goes through loadUrl's header map. Otherwise the page is fetched over HttpsURLConnection
 * and given to the WebView as an HTML string. TopicChromeClient reads the title field and sets it
 * again on every progress update.
 */
package my.cybelix.guide;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import biz.source_code.base64Coder.Base64Coder;

import com.jalvatra.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import my.cybelix.R;
import my.cybelix.VippieActivity;
import my.cybelix.VippieApplication;
import my.cybelix.settings.AppSettings;
import my.cybelix.util.DeviceInfo;
import my.cybelix.util.StringUtils;

public class TopicViewerActivity extends VippieActivity {
	private WebView webView;
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws, and this
		// feature gives TopicChromeClient the title-bar progress meter to drive.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		setContentView(R.layout.guide_topic);
		title = getIntent().getStringExtra("EXTRA_TITLE");
		webView = (WebView) findViewById(R.id.guide_topic_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes each visit fetch the page again.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new TopicChromeClient(this));
		webView.setWebViewClient(new TopicWebViewClient(this));
		url = getIntent().getStringExtra("EXTRA_URL");
		if (!StringUtils.isEmpty(url)) {
			// Only the exact value 1 adds the header, and a missing extra reads as 0.
			if(getIntent().getIntExtra("EXTRA_AUTHENTICATION", 0) == 1){
				Map<String, String> additionalHeaders = new HashMap<String, String>();
				AppSettings appSettings = VippieApplication.getSettings();
				String authString = String.format("%s@%s", appSettings.getUserName(), appSettings.getDomain());
				additionalHeaders.put("Authorization", "Basic " + Base64Coder.encodeString(authString));
				Log.v("TopicViewerActivity display account details page apiLevel:"+DeviceInfo.getSdkVersion());
				// The loadUrl overload that takes extra headers exists only from API level 8.
				if(DeviceInfo.getSdkVersion() > 7){
					webView.loadUrl(url, additionalHeaders);
				} else {
					// The raw string is passed here because loadWithBasicAuth does the Base64
					// encoding itself.
					loadWithBasicAuth(url, authString);
				}
				
			} else {
				webView.loadUrl(url);
			}
		} else {
			finish();
		}
	}

	/**
	 * Fetches the page on the calling thread and joins its lines with "\n". It then loads the text
	 * into the WebView with the URL as base, so relative links in the page resolve against it. Any
	 * failure is logged and leaves the WebView with nothing loaded.
	 */
	private void loadWithBasicAuth(String url, String basicAuth){
		HttpsURLConnection connection = null;
		BufferedReader buff = null;
		try {      
			URL requestUrl = new URL(url);
			// A URL that is not HTTPS makes this cast throw ClassCastException, which ends in the
			// same logging catch.
			connection = (HttpsURLConnection) requestUrl.openConnection();
			connection.setHostnameVerifier(verifier);
			connection.setUseCaches(false);
	        connection.setRequestProperty("Authorization", "Basic " + Base64Coder.encodeString(basicAuth));

	        connection.connect();
	        InputStreamReader in = new InputStreamReader((InputStream) connection.getContent());
	        buff = new BufferedReader(in);
	        String line;
	        StringBuffer text = new StringBuffer(1024);
	        while ((line = buff.readLine()) != null) {
	            text.append(line + "\n");
	        }
	        // Replaces TopicWebViewClient for this page, so SSL errors are logged and cancelled
	        // and no error toast appears.
	        webView.setWebViewClient(new SslErrorLoggingClient());
			webView.loadDataWithBaseURL(url, text.toString(), "text/html", "utf-8", null);
			
		} catch (Exception e){
			Log.e("TopicViewerActivity error receiving content: " + e);
		} finally {
			// The reader and connection are released whether or not reading succeeded, and a
			// failure to close is ignored.
			if (buff != null) {
				try {
					buff.close();
				} catch (IOException ignored) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	/**
	 * Shared by all instances, and adds no checks beyond the default verifier.
	 */
	static final HostnameVerifier verifier = new DelegatingHostnameVerifier();
	
	/**
	 * TopicChromeClient reads this field directly, so it is set in onCreate before any load
	 * starts.
	 */
	String title;
	
	
	@Override
	protected void onDestroy(){
		title = null;
		// The WebView is destroyed before super.onDestroy runs, and the field is cleared so the
		// activity holds no reference to it.
		webView.destroy();
		webView = null;
		super.onDestroy();
	}
}
