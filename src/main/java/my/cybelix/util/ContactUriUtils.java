/*
 * Picks the tel-scheme URI of a pair, checking the from side first, and falls back to the from URI
 * when neither side is tel.
 */
package my.cybelix.util;

import com.jalvatra.contacts.UriPair;
import com.jalvatra.util.Uri;

public final class ContactUriUtils {
	public static Uri getPreferredUri(UriPair pair) {
		Uri uri;
		if ("tel".equals(pair.getFrom().getScheme())) {
			uri = pair.getFrom();
		} else {
			if ("tel".equals(pair.getTo().getScheme())) {
				uri = pair.getTo();
			} else {
				uri = pair.getFrom();
			}
		}
		return uri;
	}
}
