package my.cybelix.messages;

import com.jalvatra.messages.TextMessage;
import com.jalvatra.util.Log;

import my.cybelix.VippieApplication;

/**
 * Resends a message of MessagesActivity that failed: the failed copy is deleted and its body is
 * sent again to the same address as a new message, so failures are reported to the activity.
 */
final class MessageSender {

	final MessagesActivity activity;

	MessageSender(MessagesActivity activity) {
		this.activity = activity;
	}

	public final void send(TextMessage message) {
		Log.d("MessageSender resending message: " + message);
		VippieApplication.getMessagesManager().deleteMessage(message.getType(), message.getId());

		MessageSender2 sender = new MessageSender2(message.getAddress());
		sender.setListener(new SendFailureListener(this.activity));
		sender.sendText(message.getBody());
	}
}
