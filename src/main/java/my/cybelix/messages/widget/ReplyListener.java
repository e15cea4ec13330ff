package my.cybelix.messages.widget;

import com.jalvatra.messages.TextMessage;

/**
 * Reply listener for message reply events.
 */
public interface ReplyListener {
	/**
	 * Called with the bound message when its body is tapped.
	 */
	public void onMessageSelected(TextMessage message);

	/**
	 * Sends a reply to the specified address.
	 * @param recipient Recipient address.
	 * @param message Message text.
	 */
	public void sendReply(String recipient, String message);
}
