/*
 * Screen to add, edit or view one XMPP contact. The mode comes from the "request_code" extra: 101
 * add, 102 edit, 103 view, with view also the default. onCreate shows the name from any "contact"
 * extra and gives this activity to the bottom bar as its config. bindBar shows or hides the edit
 * table and locks the JID field in edit mode. The left button finishes with RESULT_OK, and in add
 * and edit mode it returns a new XmppContact built from the two fields; the right button only
 * finishes.
 */
package my.cybelix.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalvatra.util.Log;

import my.cybelix.R;
import my.cybelix.VippieActivity;
import my.cybelix.service.xmpp.XmppContact;
import my.cybelix.service.xmpp.XmppUri;
import my.cybelix.widget.BottomBar;
import my.cybelix.widget.Button;
import my.cybelix.widget.ControlBar;
import my.cybelix.widget.ControlBarConfig;
import my.cybelix.widget.GroupButton;

public class XmppContactActivity extends VippieActivity implements ControlBarConfig {
	private static final int[] buttonIds = new int[] {
		R.id.btn_left, R.id.btn_right
	};
	private BottomBar bottomBar;
	private Button leftButton;
	private Button rightButton;

	private TextView nameView;
	private TableLayout editTable;
	private EditText jidEdit;
	private EditText nameEdit;

	// 101 = add, 102 = edit, 103 = view
	private int mode = 103;

	/**
	 * Stores the mode that onCreate reads. For values other than 101, 102 or 103, bindBar changes
	 * nothing and the left button returns an empty result.
	 */
	public static void putRequestCode(Intent i, int code) {
		i.putExtra("request_code", code);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xmpp_contact_info);

		nameView = (TextView)findViewById(R.id.contact_info_name);
		editTable = (TableLayout)findViewById(R.id.contact_info_edit);
		jidEdit = (EditText)findViewById(R.id.jid_edt);
		nameEdit = (EditText)findViewById(R.id.name_edt);
		bottomBar = (BottomBar)findViewById(R.id.contact_info_bottom_bar);

		Intent i = getIntent();
		// Falls back to view mode (103) when the extra is missing.
		mode = i.getIntExtra("request_code", 103);

		XmppContact contact = getContact();
		if (contact != null) {
			nameView.setText(contact.getName());
		}

		Log.v(String.format("Activity start in mode: %d", mode));

		bottomBar.setConfig(this);
	}

	@Override
	public final void onButtonUp(GroupButton button) {
		switch (button.getId()) {
		case R.id.btn_left:
			Intent i = new Intent();
			switch (mode) {
			case 101:
			case 102:
				// The JID and name are read from the fields. In edit mode the JID field is
				// disabled, so it keeps the address loaded from the contact.
				XmppUri jid = XmppUri.parse(jidEdit.getText().toString());
				String name = nameEdit.getText().toString();
				i.putExtra("contact", new XmppContact(jid, name));
				break;
			default:
				break;
			}
			// In view mode this is RESULT_OK with an intent that has no "contact" extra.
			setResult(RESULT_OK, i);
			finish();
			break;

		case R.id.btn_right:
			finish();
			break;
		}
	}

	@Override
	public final int[] getButtonIds() {
		return buttonIds;
	}

	@Override
	public final int getLayoutId() {
		return R.layout.bottom_bar_left_right;
	}

	@Override
	public final void bindBar(ControlBar bar) {
		leftButton = (Button)bar.findViewById(R.id.btn_left);
		rightButton = (Button)bar.findViewById(R.id.btn_right);

		int mode = this.mode;
		Log.v(String.format("Setting views for: %d", this.mode));

		// leftButton and rightButton must be bound first, because setEditMode sets their labels.
		// Add mode leaves the JID editable, and edit mode locks it so only the name can change.
		switch (mode) {
		case 101:
			setEditMode(true);
			jidEdit.setEnabled(true);
			break;
		case 102:
			setEditMode(true);
			jidEdit.setEnabled(false);
			break;
		case 103:
			setEditMode(false);
			break;
		}
	}

	private XmppContact getContact() {
		Intent i = getIntent();
		// Null when the intent carries no "contact" extra.
		return (XmppContact)i.getParcelableExtra("contact");
	}

	private void setEditMode(boolean value) {
		// In edit mode the fields are filled from the "contact" extra. If there is none, only the
		// JID is filled, from the "jid" extra. The buttons get their OK and Cancel labels in both
		// branches.
		if (value) {
			XmppContact contact = getContact();
			if (contact != null) {
				nameEdit.setText(contact.getName());
				jidEdit.setText(contact.getUri().getAddress());
			} else {
				Intent i = getIntent();
				String jid = i.getStringExtra("jid");

				jidEdit.setText(jid);
			}

			editTable.setVisibility(View.VISIBLE);
		} else {
			editTable.setVisibility(View.GONE);			
		}

		leftButton.setText(R.string.button_ok);
		rightButton.setText(R.string.button_cancel);
	}
}
