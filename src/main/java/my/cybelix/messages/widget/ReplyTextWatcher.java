package my.cybelix.messages.widget;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher responsible for enabling/disabling the reply message send button depending
 * on whether any text has been entered into the reply message box.
 */
final class ReplyTextWatcher implements TextWatcher {

	final NotificationDialogMessageContent owner;
	
	ReplyTextWatcher(NotificationDialogMessageContent owner) {
		this.owner = owner;
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// intentionally left blank
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// intentionally left blank				
	}

	public final void afterTextChanged(Editable s) {
		// Empty text disables the button, so a blank reply cannot be sent through it. Gray matches
		// the initial state set in onFinishInflate.
		if (s.length() > 0) {
			this.owner.replyButton.setEnabled(true);
			this.owner.replyButton.setTextColor(Color.WHITE);
		} else {
			this.owner.replyButton.setEnabled(false);
			this.owner.replyButton.setTextColor(Color.GRAY);
		}
	}
	

}
