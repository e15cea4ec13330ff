/*
 * Callback giving a send status code together with the recipient address.
 */
package my.cybelix.messages;

import com.jalvatra.util.Uri;

public interface SendStatusListener {
	void onStatusChanged(int status, Uri recipient);
}
