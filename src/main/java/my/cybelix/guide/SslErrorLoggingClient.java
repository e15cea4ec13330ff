/*
 * Logs each SSL error that a WebView reports and cancels that load instead of going on past the
 * error.
 */
package my.cybelix.guide;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvatra.util.Log;

final class SslErrorLoggingClient extends WebViewClient {

	@Override
	public final void onReceivedSslError(WebView view,
			SslErrorHandler handler, SslError error) {
		Log.v("TopicViewerActivity onReceivedSslError: " + error);
		// cancel() tells the WebView to drop the page.
		handler.cancel();
	}

}
