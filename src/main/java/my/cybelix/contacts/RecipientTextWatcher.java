/*
 * Watches edits to the recipient field. Before each change it saves the old text; after the change
 * it counts the comma-separated entries. More than 30 entries restores the saved text and shows a
 * toast. More than 1 shows the count in the panel's count view, and fewer hides it.
 */
package my.cybelix.contacts;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import my.cybelix.R;
import my.cybelix.util.StringUtils;

final class RecipientTextWatcher implements TextWatcher {
	private String lastText;
	final RecipientPanel owner;

	RecipientTextWatcher(RecipientPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// save value for text reset
		lastText = s.toString();
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public final void afterTextChanged(Editable s) {
		// find number of recipients
		RecipientPanel panel = owner;
		String text = s.toString();
		int index = 0;
		int count = 0;
		// Traces: "a, b" counts 1 at the comma, then 1 for the tail, giving 2. A trailing
		// separator also counts, so "a, " gives 2. Empty text gives 1, because index 0 is not past
		// the length.
		do {
			int comma = text.indexOf(",", index);
			if (comma < 0) {
				break;
			}
			// skip the character following the previous comma
			if (index > 0 && index < comma-1) {
				index++;
			}
			if (comma >= index) {
				count++;
			}
			index = comma + 1;
		} while (index < text.length());
		// last part can contain recipient
		if (index <= text.length()) {
			count++;
		}
		if (count == 0) {
			if (!StringUtils.isEmpty(text)) {
				count = 1;
			}
		}
		// number of recipients exceeded
		if (count > 30) {
			Toast.makeText(panel.activity, R.string.messages_recipients_max_number_reached, Toast.LENGTH_LONG).show();
			// setText runs this watcher again on the restored text.
			panel.recipientField.setText(lastText);
			panel.moveCursorToEnd();
		} else if (count > 1) {
			// indicate multiple recipients
			panel.countView.setVisibility(View.VISIBLE);
			panel.countView.setText(String.valueOf(count));
		} else {
			// single recipient, no indicator
			panel.countView.setVisibility(View.GONE);
		}
	}
}
