/*
 * Shows one contact's name, photo and phone entries, found through the contact id in the launching
 * intent. If no contact is found, onCreate starts the contacts manager's insert intent, and
 * onActivityResult either takes the manager's current contact and draws it or finishes. If a
 * contact is found, a refresh listener is registered with the contacts manager; onDestroy removes
 * it. onResume fetches the contact again and redraws it. The bottom bar calls back into this
 * class: the left button opens the manager's contact-details intent and the right button opens the
 * system contact editor.
 */
package my.cybelix.contacts;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactsListener;
import com.jalvatra.contacts.ContactsProvider;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import my.cybelix.R;
import my.cybelix.VippieActivity;
import my.cybelix.VippieApplication;
import my.cybelix.messages.TextFieldsValidator;
import my.cybelix.widget.BottomBar;
import my.cybelix.widget.Button;
import my.cybelix.widget.ControlBar;
import my.cybelix.widget.ControlBarConfig;
import my.cybelix.widget.GroupButton;

/**
 * Activity which displays information about a single contact.
 */
public class ContactInfoActivity extends VippieActivity implements ControlBarConfig
{
	/**
	 * The bottom bar receives these through getButtonIds, and onButtonUp switches on the same two
	 * ids.
	 */
	private static final int[] buttonIds = 
	{
		R.id.btn_left, R.id.btn_right
	};

	/**
	 * Null until fetchContact finds a contact; after the add-contact screen returns OK it is
	 * replaced with the manager's current contact.
	 */
	protected Contact contact;
	ImageView photoView;

	private TextView nameView;
	private ListView numbersList;

	private TableLayout editLayout;
	private EditText sipUriEdit;

	private BottomBar bottomBar;
	private Button leftButton;
	private Button rightButton;
	private CheckBox presenceCheck;

	/** Handler for UI interactions */
	final Handler handler = new Handler();
	/**
	 * Passed to loadPhoto on each refresh and cancelled in onDestroy.
	 */
	private final ContactInfoPhotoCallback photoLoader = new ContactInfoPhotoCallback(this, (byte) 0);
	/**
	 * Installed on every new PhoneNumberAdapter; onDestroy sets it to null.
	 */
	private NumberActionHandler actionHandler = new NumberActionHandler(this, (byte) 0);
	/**
	 * Registered only when an existing contact is shown, but onDestroy removes it in every case.
	 */
	private ContactsListener callListener = new ContactInfoRefreshListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_info);

		try
		{
			//try to get the contact by the id from the intent
			fetchContact(true);

			photoView = (ImageView) findViewById(R.id.contact_info_image);
			nameView = (TextView) findViewById(R.id.contact_info_name);
			numbersList = (ListView) findViewById(R.id.contact_info_numbers);

			editLayout = (TableLayout) findViewById(R.id.contact_info_edit);
			sipUriEdit = (EditText) findViewById(R.id.contact_info_edit_sip_uri);
			bottomBar = (BottomBar) findViewById(R.id.contact_info_bottom_bar);
			presenceCheck = (CheckBox) findViewById(R.id.contact_info_presence_subscription);

			// The bar calls back into bindBar, which uses editLayout, presenceCheck and
			// numbersList, so those views must be looked up before this call.
			bottomBar.setConfig(this);
			numbersList.setOnItemClickListener(new NumberItemClickListener(this));

			// An absent id extra makes fetchContact skip the lookup, so contact stays null and
			// this branch starts the add-contact screen.
			if (contact == null || contact.getId() < 0)
			{
				//launch add contact intent
				ContactsProvider contactsManager = VippieApplication.getContactsManager();
				Intent contactsIntent = contactsManager.createIntent();
				Uri contactUri = getContactUriFromIntent();
				
				Log.v("ContactInfoActivity add to native phonebook: " + contactUri);

				int requestCode = 0;

				// Only a tel: URI prefills the phone number and uses request code 1. A missing or
				// non-tel URI starts an empty insert with code 0. onActivityResult treats both
				// codes the same way.
				if (contactUri != null && "tel".equals(contactUri.getScheme()))
				{
					contactsIntent.putExtra(contactsManager.lookupName("intent_insert_phone"), contactUri.getDisplayAddress());
					requestCode = 1;
				}
				startActivityForResult(contactsIntent, requestCode);
			}
			else
			{
				new TextFieldsValidator(presenceCheck).watch(sipUriEdit);

				if (contact != null && contact.getSipUri() != null)
				{
					VippieApplication.getSipManager().clearLastNativeNumber();
					presenceCheck.setChecked(false);
				}

				VippieApplication.getContactsManager().addListener(callListener);
			}
		}
		catch (Throwable t)
		{
			// Any failure during setup closes the activity instead of leaving a half-built screen.
			Log.e("ContactInfoActivity error init: " + t, t);
			finish();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// If the id extra is missing or the lookup throws, contact keeps its previous value.
		fetchContact(false);
		if (contact != null)
		{
			refreshContactView();
		}
	}

	@Override
	protected void onDestroy()
	{
		photoLoader.cancel();
		actionHandler = null;

		VippieApplication.getContactsManager().removeListener(callListener);

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(String.format("ContactInfoActivity onActivityResult reqCode:%d resCode:%d data:%s", requestCode, resultCode, data));

		// Any non-OK result closes this activity, including a cancelled add-contact screen or a
		// result from the details screen (code 2).
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 0)
			{
				contact = VippieApplication.getContactsManager().getCurrentContact();
			}
			if (requestCode == 1)
			{
				contact = VippieApplication.getContactsManager().getCurrentContact();
			}
			// When the intent carries an id of 0 or more, the id lookup replaces the contact taken
			// from the manager.
			fetchContact(false);
			refreshContactView();
		}
		else
		{
			finish();
		}
	}

	/**
	 * Shows the current contact's data; finishes the activity if there is no
	 * contact
	 */
	final void refreshContactView()
	{
		if (contact != null)
		{
			Log.v("ContactInfoActivity loading contact data: " + contact);

			if (contact != null)
			{
				//build number list view
				nameView.setText(contact.getName());
				// A null bitmap leaves the current image in place; photoLoader is the callback
				// handed to the manager for this load.
				Bitmap bitmap = VippieApplication.getContactsManager().loadPhoto(contact, photoLoader);

				if (bitmap != null)
				{
					photoView.setImageBitmap(bitmap);
				}
				// Builds a new adapter from the contact's current entries on every refresh.
				PhoneNumberAdapter adapter = new PhoneNumberAdapter(this, contact.getEntries());
				adapter.setActionListener(actionHandler);
				numbersList.setAdapter(adapter);
			}
		}
		else
		{
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;

		switch (keyCode)
		{
			// The call key is consumed with no action.
			case KeyEvent.KEYCODE_CALL:
				handled = true;
				break;

			case KeyEvent.KEYCODE_BACK:
				finish();
				handled = true;
				break;

			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		return handled;
	}

	/**
	 * Reads the contact SIP URI from the intent extra param
	 * 
	 * @return parsed URI or null if intent does not contain the extra
	 */
	private Uri getContactUriFromIntent()
	{
		String uri = getIntent().getStringExtra("EXTRA_CONTACT_SIP_URI");
		Uri contactUri = null;
		
		if (uri != null)
		{
			contactUri = Uri.parse(uri);
		}
		return contactUri;
	}

	@Override
	public final void bindBar(ControlBar controlBar)
	{
		Uri contactUri = getContactUriFromIntent();
		if (contact != null && contactUri == null)
		{
			contact.getSipUri();
		}

		// The buttons are looked up inside the bar's own layout, which getLayoutId supplies.
		leftButton = (Button) bottomBar.findViewById(R.id.btn_left);
		rightButton = (Button) bottomBar.findViewById(R.id.btn_right);
		
		// The edit table and presence checkbox are hidden and only the number list is shown.
		editLayout.setVisibility(View.GONE);
		VippieApplication.getSipManager().clearLastNativeNumber();
		presenceCheck.setVisibility(View.GONE);
		numbersList.setVisibility(View.VISIBLE);

		{
			leftButton.setText(R.string.button_details);
			rightButton.setText(R.string.button_edit);
		}
	}

	@Override
	public final void onButtonUp(GroupButton button)
	{
		try
		{
			switch (button.getId())
			{
				case R.id.btn_left:
					try
					{
						startActivityForResult(VippieApplication.getContactsManager().createContactIntent(contact), 2);
					}
					catch (Exception e)
					{
						showFunctionUnavailable();
					}
					break;

				case R.id.btn_right:
					openContactEditor();
					break;

				default:
					break;
			}
		}
		catch (Exception ex)
		{
			Log.w("ContactInfoActivity onControlBarPressed: " + ex);
		}
	}

	@Override
	public final int getLayoutId()
	{
		return R.layout.bottom_bar_left_right;
	}

	@Override
	public final int[] getButtonIds()
	{
		return buttonIds;
	}

	void fetchContact(boolean requestRefresh)
	{
		// Defaults to -1 when the extra is absent, which skips the lookup.
		long contactId = getIntent().getLongExtra("EXTRA_CONTACT_ID", -1);

		Log.d("ContactInfoActivity fetching contact for id:" + contactId);

		if (contactId >= 0)
		{
			try
			{
				contact = VippieApplication.getContactsManager().findContact(contactId, requestRefresh);
			}
			catch (Exception e)
			{
				Log.w("ContactInfoActivity error fetching contact: " + e);
			}
		}
	}

	/**
	 * Passes the selected number to the application's URI handler
	 */
	void handleNumber(Uri numberUri)
	{
		// Passes mode 0; ContactsActivity uses 2 for its own number actions.
		VippieApplication.handleNumber(this, numberUri, 0);
	}

	final protected void showFunctionUnavailable()
	{
		Toast.makeText(this, R.string.function_not_available_error, Toast.LENGTH_LONG).show();
	}

	protected void openContactEditor()
	{
		try
		{
			// If contact is null, getId throws here, and the catch shows the "function
			// unavailable" toast.
			android.net.Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId());
			Intent contactIntent = new Intent(Intent.ACTION_EDIT, contactUri);
			startActivity(contactIntent);
		}
		catch (Exception e)
		{
			showFunctionUnavailable();
		}
	}
}
