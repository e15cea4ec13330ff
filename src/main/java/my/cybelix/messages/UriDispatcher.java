package my.cybelix.messages;

import com.jalvatra.util.UnknownUri;
import com.jalvatra.util.Uri;

/**
 * Hands an address to a ResolveListener: onResolved for an address a known parser accepted,
 * onUnresolved for a missing one or one that no parser understood (an UnknownUri).
 */
final class UriDispatcher {

	public final void dispatch(Uri uri, ResolveListener listener) {
		if (uri == null || uri instanceof UnknownUri) {
			listener.onUnresolved(uri);
		} else {
			listener.onResolved(uri);
		}
	}
}
