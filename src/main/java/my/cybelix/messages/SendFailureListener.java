package my.cybelix.messages;

import com.jalvatra.util.Uri;

import my.cybelix.R;

/**
 * Tells the user of MessagesActivity that a message to a recipient could not be sent. It is called
 * from the sending thread, so the text goes to the activity's handler (message 4 shows a toast).
 */
final class SendFailureListener implements SendStatusListener {

	final MessagesActivity activity;

	SendFailureListener(MessagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onStatusChanged(int status, Uri recipient) {
		String text = this.activity.getString(R.string.messages_send_failed, recipient.getDisplayAddress());
		this.activity.handler.sendMessage(this.activity.handler.obtainMessage(4, text));
	}
}
