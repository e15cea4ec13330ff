package my.cybelix.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.jalvatra.messages.TextMessage;
import com.jalvatra.util.Log;

import java.util.LinkedList;

import my.cybelix.R;
import my.cybelix.VippieActivity;
import my.cybelix.messages.widget.NotificationDialogMessageContent;
import my.cybelix.widget.Button;

/**
 * Pop-up for messages received while the app is in the background. Each message comes as an
 * intent; one is shown at a time with a reply box, and the others wait in a queue until the
 * next/close button or a sent reply moves on. The last one closes the pop-up.
 */
public class NotificationActivity extends VippieActivity {
	/**
	 * Intents of the messages still to be shown, oldest first.
	 */
	private final LinkedList queue = new LinkedList();
	private Intent current;
	private NotificationDialogMessageContent content;
	private View sendProgress;
	private Button nextButton;

	/**
	 * Fills in the intent that starts this activity for the message.
	 */
	public static void start(Intent intent, TextMessage message) {
		NotificationDialogMessageContent.buildIntent(intent, message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_dialog);

		content = (NotificationDialogMessageContent) findViewById(R.id.notification_dialog_content);
		content.setReplyListener(new NotificationSendListener(this));
		sendProgress = findViewById(R.id.notification_dialog_progress);
		nextButton = (Button) findViewById(R.id.notification_dialog_next_btn);
		nextButton.setOnClickListener(new SendClickListener(this));

		// After a restart the message on screen comes back from the saved state.
		if (savedInstanceState != null) {
			Intent restored = new Intent();
			content.restoreState(savedInstanceState, restored);
			queue.add(restored);
		} else {
			queue.add(getIntent());
		}
		showNext();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		queue.add(intent);
		if (current == null) {
			showNext();
		} else {
			updateNextButton();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (current != null) {
			content.saveState(current, outState);
		}
	}

	/**
	 * Shows the next queued message, or closes the pop-up when none is left.
	 */
	final void showNext() {
		Intent next = (Intent) queue.poll();
		if (next == null) {
			finish();
			return;
		}
		Log.d("NotificationActivity showing message: " + next.getLongExtra("message_id", -1));
		current = next;
		content.bindIntent(next);
		updateNextButton();
	}

	private void updateNextButton() {
		nextButton.setText(queue.isEmpty() ? R.string.button_close : R.string.button_next);
	}

	/**
	 * Opens the conversation of the message.
	 */
	final void openMessages(TextMessage message) {
		Intent intent = new Intent(this, MessagesActivity.class);
		intent.putExtra("EXTRA_ADDRESS", message.getAddress().getUri());
		intent.putExtra("MESSAGES_TYPE", message.getType());
		startActivity(intent);
	}

	static void dismissCurrent(NotificationActivity activity) {
		activity.current = null;
	}

	static void hideSendProgress(NotificationActivity activity) {
		activity.sendProgress.setVisibility(View.GONE);
	}
}
