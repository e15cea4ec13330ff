/*
 * Opens the web-hosted guide. The URL comes from the web_guide_url string resource and is loaded
 * into the layout's WebView, and any exception while loading is logged instead of ending the
 * screen.
 */
package my.cybelix.guide;

import android.os.Bundle;
import android.webkit.WebView;

import com.jalvatra.util.Log;

import my.cybelix.R;
import my.cybelix.VippieActivity;

public class WebGuideActivity extends VippieActivity {

    // ***********************
    // * Activity implementation *
    // ***********************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.guide_title);
        setContentView(R.layout.guide_web);
        WebView browser = (WebView) findViewById(R.id.web_guide);
		try {
			// getText returns a CharSequence, so toString() is needed for loadUrl.
			browser.loadUrl(getText(R.string.web_guide_url).toString());
		} catch (Exception e) {
			Log.e("WebGuideActivity error loading url: " + e, e);
		}
    }
}
