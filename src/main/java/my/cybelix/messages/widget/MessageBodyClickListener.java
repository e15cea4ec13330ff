package my.cybelix.messages.widget;

import android.view.View;

/**
 * On click listener responsible for invoking the notification dialogue message
 * reply listener when the message body in the reply dialog was clicked.
 */
final class MessageBodyClickListener implements View.OnClickListener {

	final NotificationDialogMessageContent owner;
	
	MessageBodyClickListener(NotificationDialogMessageContent owner) {
		this.owner = owner;
	}
	
	public final void onClick(View v) {
		// setReplyListener and bindIntent must both have run on the owner before the body is
		// clicked.
		this.owner.replyListener.onMessageSelected(this.owner.message);
	}

}
