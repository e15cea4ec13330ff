/*
 * Sends the reply typed in the owner's dialog to its message's address through the owner's reply
 * listener.
 */
package my.cybelix.messages.widget;

import android.view.View;

import com.jalvatra.util.Uri;

import my.cybelix.VippieApplication;

/**
 * On click listener handling the 'send' button on a notification dialogue.
 */
final class ReplySendClickListener implements View.OnClickListener {

	final NotificationDialogMessageContent owner;

	ReplySendClickListener(NotificationDialogMessageContent owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		String replyText = this.owner.replyText.getText().toString();
		// Clearing the box makes ReplyTextWatcher disable the send button again.
		this.owner.replyText.setText("");
		Uri address = this.owner.message.getAddress();
		VippieApplication.getContactNameForUri(address);
		this.owner.replyListener.sendReply(address.getAddress(), replyText);
	}

}
