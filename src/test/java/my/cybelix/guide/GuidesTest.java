/*
 * Drives the help screens under Robolectric. A sign-in menu item starts the web guide, which loads
 * the configured guide URL into its WebView. The local guide lists eight topics, and a click on
 * one opens a viewer on a bundled HTML page. The test then reads every topic's page from the
 * assets and checks that its heading equals the topic title.
 */
package my.cybelix.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import my.cybelix.LoginActivity;
import my.cybelix.NewProcess;
import my.cybelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(NewProcess.class)
public class GuidesTest {
	@Test
	public void webGuideFromTheSignInMenuAndLocalTopicsOpenTheirPages() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Menu.FIRST + 1 is the item id the sign-in screen handles by starting the web guide; the
		// started intent is captured here and then built into the activity by hand.
		login.onMenuItemSelected(0, new RoboMenuItem(Menu.FIRST + 1));
		Intent next = Shadows.shadowOf(login).getNextStartedActivity();
		WebGuideActivity web = Robolectric.buildActivity(WebGuideActivity.class, next).setup().get();
		assertEquals(web.getString(R.string.web_guide_url),
				Shadows.shadowOf((WebView) web.findViewById(R.id.web_guide)).getLastLoadedUrl());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ListView topics = guide.getListView();
		assertEquals(8, topics.getAdapter().getCount());
		// Position 6 is the seventh row, yet the expected title and page carry the number 8, so
		// list positions and guide numbers do not line up one to one.
		Shadows.shadowOf(topics).performItemClick(6);
		Intent open = Shadows.shadowOf(guide).getNextStartedActivity();
		assertEquals(guide.getString(R.string.guide_8_title), open.getStringExtra("EXTRA_TITLE"));
		TopicViewerActivity topic = Robolectric.buildActivity(TopicViewerActivity.class, open).setup().get();
		String url = Shadows.shadowOf((WebView) topic.findViewById(R.id.guide_topic_webview)).getLastLoadedUrl();
		assertEquals("file:///android_asset/guide8.html", url);
		// every topic's page is in the app's assets
		for (int i = 0; i < topics.getAdapter().getCount(); i++) {
			String page = ((GuideTopic) topics.getAdapter().getItem(i)).getUrl().substring("file:///android_asset/".length());
			try (InputStream in = guide.getAssets().open(page)) {
				String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				// The page name is the assertion message, so a failure names the asset whose h1
				// heading does not match its topic title.
				assertTrue(page, html.contains("<h1>" + ((GuideTopic) topics.getAdapter().getItem(i)).getTitle() + "</h1>"));
			}
		}
	}
}
