/*
 * Drives an activity's recipient input panel. It wires a contact input field, a pick button and a
 * count label by fixed view ids, and builds autocomplete suggestions from setContacts. It appends
 * recipients picked from suggestions or from a contacts screen started for result. Recipients live
 * in the field as one comma-separated text, which parseRecipients splits back into suggestions.
 * Focus changes add or strip a trailing ", ". The activity must forward its results to
 * handleActivityResult.
 */
package my.cybelix.contacts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactAddress;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import java.util.ArrayList;

import javax.mail.internet.ParseException;

import my.cybelix.R;
import my.cybelix.messages.widget.ContactInputEditText;
import my.cybelix.util.StringUtils;

public final class RecipientPanel implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener {
	Activity activity;
	private ImageButton pickButton;
	/**
	 * All bits are set by default; a filter of 0 sends no filter extra to the pick screen.
	 */
	private int typeFilter = Integer.MAX_VALUE;
	private View panel;
	private RecipientWidgetListener changeListener = new RecipientWidgetListener(this);
	private SuggestionAdapter adapter;
	ContactInputEditText recipientField;
	TextView countView;

	/**
	 * Throws IllegalArgumentException when the layout lacks the panel; the other views are cast
	 * without checks.
	 */
	public RecipientPanel(Activity activity) {
		this.activity = activity;
		panel = activity.findViewById(R.id.contact_input_panel);
		if (panel == null) {
			throw new IllegalArgumentException("Panel view with specified id not defined!");
		}
		recipientField = (ContactInputEditText) activity.findViewById(R.id.edt_recipient_number);
		recipientField.setOnFocusChangeListener(this);
		recipientField.setObserver(changeListener);
		recipientField.addTextChangedListener(new RecipientTextWatcher(this));
		pickButton = (ImageButton) activity.findViewById(R.id.btn_pick_contact);
		pickButton.setOnClickListener(this);
		countView = (TextView) activity.findViewById(R.id.txt_recipients_count);
	}

	public final void setHint(int resId) {
		recipientField.setHint(resId);
	}

	/**
	 * Adds one suggestion per address that passes the general-type check. A contact with two such
	 * numbers gives two entries with the same name. Each call replaces the adapter.
	 */
	public final void setContacts(Contact[] contacts) {
		// autocomplete suggestions
		final ArrayList<ContactSuggestion> suggestions = new ArrayList<ContactSuggestion>();
		final ArrayList<ContactAddress> all = new ArrayList<ContactAddress>();
		for (int i = 0; i < contacts.length; i++) {
			Contact current = contacts[i];
			all.clear();
			PhoneTypes.collectMatchingNumbers(all, current);

			for (ContactAddress entry : all) {
				ContactSuggestion suggestion = new ContactSuggestion(current.getName(), entry);
				suggestions.add(suggestion);
			}
		}
		ContactSuggestion[] array = new ContactSuggestion[suggestions.size()];
		suggestions.toArray(array);
		adapter = new SuggestionAdapter(activity, array);
		recipientField.setAdapter(adapter);
		recipientField.setThreshold(1); // suggest after first letter typed
		recipientField.setOnItemClickListener(this);
		Log.v("Autocomple contacts: " + array.length);
	}

	/**
	 * Returns true only for request 10001 with RESULT_OK; a cancelled pick falls through to
	 * default and is reported as not handled.
	 */
	public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled;
		switch (requestCode) {
			case 10001:
				if (resultCode == Activity.RESULT_OK) {
					// selected contact
					Uri selectedUri = data.getParcelableExtra("uri");
					data.getStringExtra("name");
					if (selectedUri != null) {
						String item = selectedUri.getAddress();
						Log.d("Picked uri: " + item);
						appendRecipient(item);
					} else {
						Log.w("No uri in activity result!");
					}
					handled = true;
					break;
				}
			default:
				handled = false;
				break;
		}
		return handled;
	}

	/**
	 * String.split drops trailing empty pieces, so "a, " gives one entry. An empty field, an empty
	 * middle piece as in "a,,b", or an address Uri.parse turns into null throws ParseException.
	 * Names stay null.
	 */
	public final ContactSuggestion[] parseRecipients() throws ParseException {
		String text = recipientField.getText().toString();
		String[] recipients = text.split(", |,");
		ContactSuggestion[] contacts = new ContactSuggestion[recipients.length];
		for (int i = 0; i < recipients.length; i++) {
			String address = recipients[i].trim();
			if (StringUtils.isBlank(address)) {
				throw new ParseException(address);
			}
			Uri uri = Uri.parse(address);
			if (uri != null) {
				contacts[i] = new ContactSuggestion(null, new ContactAddress(uri));
			} else {
				throw new ParseException(address);
			}
		}
		return contacts;
	}

	public final void clearRecipients() {
		recipientField.setText("");
	}

	public final EditText getRecipientField() {
		return recipientField;
	}

	public final void setPanelVisible(boolean b) {
		panel.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	/**
	 * Detaches the selection observer so the cursor move is not reported, then reattaches it.
	 */
	final int moveCursorToEnd() {
		recipientField.setObserver(null);
		int length = recipientField.getText().length();
		recipientField.setSelection(length);
		recipientField.setObserver(changeListener);
		return length;
	}

	@Override
	public final void onClick(View v) {
		if (v == pickButton) {
			// show contacts!
			Intent intent = new Intent(activity, ContactsActivity.class);
			ContactsActivity.handleIntent(ContactsMode.PICK_PHONE_NUMBER, intent);
			if (typeFilter != 0) {
				intent.putExtra("contact_number_types_filter", typeFilter);
			}
			activity.startActivityForResult(intent, 10001);
		}
	}

	public final void setTypeFilter(int filter) {
		this.typeFilter = filter;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		ContactSuggestion suggestion = (ContactSuggestion) adapter.getItem(position);
		String recipient = suggestion.getNumber().getUri().getDisplayAddress();
		appendRecipient(recipient);
	}

	/**
	 * Replaces the partly typed entry after the last ", ". For "Ann, jo", picking "john" gives
	 * "Ann, john", and appendSeparator then makes it "Ann, john, ".
	 */
	private void appendRecipient(String recipient) {
		String text = recipientField.getText().toString();
		StringBuffer buffer = new StringBuffer(text);
		// replace the part after the last separator
		int separator = buffer.lastIndexOf(", ");
		int start = separator >= 0 ? separator+2 : 0;
		buffer.replace(start, buffer.length(), recipient);
		recipientField.setText(buffer.toString());
		appendSeparator();
		moveCursorToEnd();
	}

	/**
	 * Adds ", " unless the text is empty or already ends with ", ". setText runs even when nothing
	 * changed, so the text watcher fires again.
	 */
	private void appendSeparator() {
		String text = recipientField.getText().toString();
		StringBuffer buffer = new StringBuffer(text);
		int length = buffer.length();
		if (length != 0) {
			int separator = buffer.lastIndexOf(", ");
			if (separator < 0 || (length-2) != separator) {
				buffer.append(", ");
			}
		}
		recipientField.setText(buffer.toString());
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (v == recipientField) {
			if (hasFocus) {
				Log.d("Start editing contact");
				appendSeparator();
				moveCursorToEnd();
			} else {
				Log.d("Stop editing contact");
				String text = recipientField.getText().toString();
				StringBuffer buffer = new StringBuffer(text.trim());
				int length = buffer.length();
				if (length != 0) {
					// remove last comma
					int separator = buffer.lastIndexOf(",");
					if ((length-1) == separator) {
						buffer.delete(length-1, length);
					}
					recipientField.setText(buffer.toString());
				}
				moveCursorToEnd();
			}
		}
	}
}
