/*
 * Shows a short toast with the WebView's error description whenever a page in TopicViewerActivity
 * fails to load.
 */
package my.cybelix.guide;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class TopicWebViewClient extends WebViewClient {
	final TopicViewerActivity activity;

	TopicWebViewClient(TopicViewerActivity act) {
		this.activity = act;
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Toast.makeText(activity, "Error" + description, Toast.LENGTH_SHORT).show();
	}
}
