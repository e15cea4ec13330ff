package my.cybelix.guide;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class TopicChromeClient extends WebChromeClient {
	final TopicViewerActivity activity;

	TopicChromeClient(TopicViewerActivity act) {
		activity = act;
	}
	
	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		// Activities and WebViews measure progress with different scales.
		// The progress meter will automatically disappear when we reach 100%
		activity.setTitle(activity.title);
		activity.setProgress(newProgress * 100);
		if (newProgress == 100) {
			activity.setTitle(activity.title);
		}
	}
}
