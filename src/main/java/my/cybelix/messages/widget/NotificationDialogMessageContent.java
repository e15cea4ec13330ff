package my.cybelix.messages.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvatra.messages.TextMessage;

import java.util.Date;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.widget.Button;

/**
 * Message-specific notification item content fragment.
 */
public class NotificationDialogMessageContent extends NotificationDialogContent {

	private TextView fromView, bodyView, timeView;
	/**
	 * These fields are package-private because the reply and body listeners read them through
	 * their owner reference.
	 */
	EditText replyText;
	Button replyButton;
	TextMessage message;
	ReplyListener replyListener;

	/**
	 * Sets the reply listener associated with this message.
	 */
	public final void setReplyListener(ReplyListener l) {
		this.replyListener = l;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.fromView = null;
		this.bodyView = null;
		this.timeView = null;
		this.replyText = null;
		this.replyButton = null;
		this.replyListener = null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.fromView = (TextView) findViewById(R.id.message_notification_from);
		this.bodyView = (TextView) findViewById(R.id.message_notification_message_body);
		this.bodyView.setOnClickListener(new MessageBodyClickListener(this));
		this.timeView = (TextView) findViewById(R.id.message_notification_time);
		this.replyText = (EditText) findViewById(R.id.message_notification_reply_msg_text);
		this.replyText.addTextChangedListener(new ReplyTextWatcher(this));
		this.replyButton = (Button) findViewById(R.id.message_notification_reply_btn);
		this.replyButton.setOnClickListener(new ReplySendClickListener(this));
		// The button starts gray to match an empty reply box. ReplyTextWatcher changes the color
		// and enabled state only once the text changes.
		this.replyButton.setTextColor(Color.GRAY);
		this.replyButton.setEnabled(false);
	}

	public NotificationDialogMessageContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotificationDialogMessageContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Binds the provided {@link android.content.Intent Intent} to this message content. The Intent
	 * must contain an extra with name 'message_id', containing the message ID as a 'long' value.
	 * @param intent Reference to an Intent object.
	 */
	@Override
	public final void bindIntent(Intent intent) {
		// The value is -1 when the extra is absent. saveState, restoreState and buildIntent use
		// the same key and default.
		long messageId = intent.getLongExtra("message_id", -1);
		TextMessage message = VippieApplication.getMessagesManager().findMessage(messageId);
		this.message = message;
		this.bodyView.setText(message.getBody());
		String contactName = VippieApplication.getContactNameForUri(message.getAddress());
		this.fromView.setText(contactName);
		Date date = message.getDate();
		// A null date shows as empty text, but the view is made visible either way.
		this.timeView.setText(date != null ? date.toLocaleString() : "");
		this.timeView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void saveState(Intent intent, Bundle out) {
		// Only the message ID is kept. bindIntent reloads the message itself from the messages
		// manager.
		out.putLong("message_id", intent.getLongExtra("message_id", -1));
	}

	@Override
	public final void restoreState(Bundle saved, Intent intent) {
		intent.putExtra("message_id", saved.getLong("message_id", -1));
	}

	/**
	 * Fills in an Intent that can be bound to a <code>NotificationDialogMessageContent</code>
	 * object to show the supplied message.
	 * @param intent Blank intent to fill in.
	 * @param message Message to be shown. Must not be <code>null</code>.
	 */
	public static void buildIntent(Intent intent, TextMessage message) {
		// This fills the "message_id" extra that bindIntent reads.
		intent.setAction("com.jalvatra.ACTION_INCOMING_MESSAGE_NOTIFICATION");
		intent.putExtra("message_id", message.getId());
	}

}
