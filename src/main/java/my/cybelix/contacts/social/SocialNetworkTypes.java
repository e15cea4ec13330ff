/*
 * Static lookups for social network entries: integer codes 1 to 4 map to name string resources,
 * and networkNames maps the same codes to display strings.
 */
package my.cybelix.contacts.social;

import java.util.HashMap;
import java.util.Map;

import my.cybelix.R;

public final class SocialNetworkTypes {
	public static int getTitleResId() {
		return R.string.contact_social_network_title;
	}

	public static int getNameResId(int type) {
		switch (type) {
		case 3:
			return R.string.social_network_twitter;
		case 1:
			return R.string.social_network_facebook;
		case 2:
			return R.string.social_network_myspace;
		case 4:
			return R.string.social_network_other;
		default:
			// Any other code yields -1, so callers must check the result before using it as a
			// string resource.
			return -1;
		}
	}

	public static String getMimeType() {
		return "vnd.android.cursor.item/my.cybelix.custom.socialnetwork";
	}

	public static final Map networkNames = new HashMap();
	

	static {
		networkNames.put(1, "Facebook");
		networkNames.put(2, "MySpace");
		networkNames.put(3, "Twitter");
		networkNames.put(4, "Others");
	}
	
}
