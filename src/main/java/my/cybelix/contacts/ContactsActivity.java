/*
 * Browses contacts in two ContactsList tabs switched by tabSwitcher and acts on the chosen
 * contact. For the first tab, loadDeviceContacts submits a ContactsLoadTask with contactLoaders
 * and the current contactTypeMask to a background executor. Results and change notices come back
 * through handler: onChanged posts message 3 and sendRefreshMessage posts message 4. Context menus
 * are built and handled by the long-click listener of the ContactItem under the press. XMPP
 * contacts are added or edited through XmppContactActivity with request codes 101 and 102, and are
 * linked to phonebook contacts through a picker with code 1. Listeners added in onCreate are
 * removed in onDestroy, and those added in onResume are removed in onPause.
 */
package my.cybelix.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactsListener;
import com.jalvatra.contacts.ContactsProvider;
import com.jalvatra.sip.SipListener;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import my.cybelix.R;
import my.cybelix.VippieActivity;
import my.cybelix.VippieApplication;
import my.cybelix.dialog.DialogHost;
import my.cybelix.nab.NabListener;
import my.cybelix.service.xmpp.XmppConnectionListener;
import my.cybelix.service.xmpp.XmppContact;
import my.cybelix.service.xmpp.XmppException;
import my.cybelix.settings.SettingsActivity;
import my.cybelix.util.DeviceInfo;
import my.cybelix.util.StringUtils;

/**
 * Contacts main activity, which allows to browse contact list and perform
 * actions on contacts.
 */

public class ContactsActivity extends VippieActivity implements View.OnClickListener, ContactsListener, DialogHost,
        XmppConnectionListener
{
	/**
	 * hideKeyboard also needs this view for its window token, and onDestroy sets it to null.
	 */
	private EditText searchEdit;
	ContactsList contactsList;
	ContactsList  nabContactsList;
	String searchQuery;
	/**
	 * Set by addToExistingPhonebookContact and read when the picker returns with request code 1.
	 */
	XmppContact pendingXmppContact;

	/**
	 * Taken from the intent extra, where the default Integer.MAX_VALUE sets every bit.
	 */
	private int numberTypesFilter;

	/**
	 * Bit 1 marks regular contacts and bit 2 marks XMPP contacts, as read by the filter dialog and
	 * the options menu.
	 */
	int contactTypeMask;

	private ImageButton addContactButton;
	private Button contactsTabButton;
	private Button nabTabButton;

	private ContactsLoadExecutor loadExecutor;

	private ProgressBar syncIndicator;

	/**
	 * Receives messages 3 and 4 from this class and is also given to each ContactsLoadTask.
	 */
	Handler handler = new ContactsHandler(this);
	/**
	 * Replaced in onCreate by the mode read from the launching intent.
	 */
	ContactsMode mode = ContactsMode.NORMAL;
	private BaseContactsMenuHandler baseMenuHandler = new BaseContactsMenuHandler(this, (byte) 0);
	private ContactsMenuHandler contactsMenuHandler = new ContactsMenuHandler(this, (byte) 0);
	private XmppContactMenuHandler xmppMenuHandler = new XmppContactMenuHandler(this, (byte) 0);
	/**
	 * Shared by all three loaders.
	 */
	private final ContactItemPool itemPool = new ContactItemPool();
	ContactPhotoCallback photoCallback = new ContactPhotoCallback(this);
	private SipListener sipListener = new ContactsSipListener(this, (byte) 0);
	private ContactSearchWatcher searchWatcher = new ContactSearchWatcher(this, (byte) 0);

	TabSwitcher tabSwitcher = new TabSwitcher(this);
	
	private ChangeListener changeListener = new ReloadListener(this);
	private NabListener nabListener = new NabChangeListener(this);
	private NabListener nabSyncListener = new NabSyncListener(this);
	
	/**
	 * pickAction is the creator for the first tab and newContactAction for the second;
	 * createContact runs the one belonging to the current tab.
	 */
	private Refreshable pickAction = new PickContactAction(this);  
	private Refreshable newContactAction = new NewContactEditAction(this);  

	/**
	 * Passed with every load task, so a load covers both regular and XMPP items.
	 */
	private final ContactsLoader[] contactLoaders =
	{
	        new ContactLoader(this, baseMenuHandler, itemPool),
	        new XmppContactLoader(xmppMenuHandler, itemPool)
	};
	private final ContactsLoader[] nabLoaders =
	{
	        new VippieContactLoader(this, contactsMenuHandler, itemPool)
	};

	/**
	 * Delegates to the mode's apply; onCreate later gets the mode back with
	 * ContactsMode.fromIntent.
	 */
	public static void handleIntent(ContactsMode mode, android.content.Intent intent)
	{
		mode.apply(intent);
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		setTitle(R.string.contacts_title);
		setContentView(R.layout.contacts);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mode = ContactsMode.fromIntent(getIntent());

		Log.v(String.format("Contact activity mode: %s", mode.name()));

		addContactButton = (ImageButton) findViewById(R.id.contacts_add_contact);
		addContactButton.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.contacts_search);

		contactsList = (ContactsList) findViewById(R.id.contacts_list);
		contactsList.setContactCreator(pickAction);
		
		nabContactsList = (ContactsList) findViewById(R.id.nab_contacts_list);		
		nabContactsList.setContactCreator(newContactAction);
		
		tabSwitcher.setCurrentList(contactsList);
		
		syncIndicator = (ProgressBar) findViewById(R.id.nab_sync_state_indicator);
		if (syncIndicator != null) {
			syncIndicator.setVisibility(View.GONE);
		}
		
		// Both list views register for context menus; onCreateContextMenu resolves the item from
		// whichever tab is current.
		registerForContextMenu(contactsList.getListView());
		registerForContextMenu(nabContactsList.getListView());

		View tabsPanel = findViewById(R.id.tabs_panel);
		DeviceInfo.update();
		tabsPanel.setVisibility(View.GONE);

		contactsTabButton = (Button) findViewById(R.id.tab_contacts_button);
		tabSwitcher.addTab(contactsList, contactsTabButton);

		nabTabButton = (Button) findViewById(R.id.tab_nab_contacts_button);
		tabSwitcher.addTab(nabContactsList, nabTabButton);
		
		tabSwitcher.setCurrentList(contactsList);
		
		VippieApplication.getNabManager().addListener(nabListener);

		searchEdit.addTextChangedListener(searchWatcher);

		VippieApplication.getContactsManager().addListener(this);
		// clearLastNativeNumber returns the object that the listener is added to; onDestroy
		// removes the listener through the same chain.
		VippieApplication.getSipManager().clearLastNativeNumber().addListener(sipListener);
		
		// With the default value every type passes, for example both bits 1 and 2 are set.
		numberTypesFilter = getIntent().getIntExtra("contact_number_types_filter", Integer.MAX_VALUE);
		contactTypeMask = this.numberTypesFilter;
		tabSwitcher.getCurrentList().selectItem(contactTypeMask);

		// Must exist before refreshList, which submits work to it.
		loadExecutor = new ContactsLoadExecutor();

		// true shows the loading indicator on the current list before the load starts.
		refreshList(true);
		
		// For the second tab this only calls DeviceInfo.update; no load task is submitted.
		loadDeviceContacts(nabContactsList);
		
		tabSwitcher.addListener(changeListener);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		Log.v("ContactsActivity onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		try
		{
			// A missing key yields -1; any exception is logged and the current tab is kept.
			tabSwitcher.selectTab(savedInstanceState.getInt("list", -1));
		}
		catch (Exception ex)
		{
			Log.w("ContactsActivity onRestoreInstanceState error: " + ex);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("list", tabSwitcher.getCurrentIndex());
	}

	final synchronized void sendRefreshMessage()
	{
		// Message 4 goes through handler, the same path the load task uses.
		Message msg = handler.obtainMessage(4);
		handler.sendMessage(msg);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		hideKeyboard();
		// Listens only while resumed, then the sync indicator is set from the current sync state.
		VippieApplication.getNabManager().addListener(nabSyncListener);
		setSyncIndicatorVisible(VippieApplication.getNabManager().isSyncInProgress(this));		
	}
	
	private void setSyncIndicatorVisible(boolean visible) {
		if (syncIndicator != null) {
			syncIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		VippieApplication.getNabManager().removeListener(nabSyncListener);
		hideKeyboard();
	}

	@Override
	protected void onDestroy()
	{
		// Each unregister step has its own try so one failure does not skip the other, and the
		// outer try lets an exception in cleanup still reach super.onDestroy.
		try
		{
			try
			{
				final ListView list = contactsList.getListView();
				if (list != null)
				{
					unregisterForContextMenu(list);
				}
			}
			catch (Exception ex)
			{
				Log.w("Error while unregistering for context menu");
			}
			try
			{
				final ListView list = nabContactsList.getListView();
				if (list != null)
				{
					unregisterForContextMenu(list);
				}
			}
			catch (Exception ex)
			{
				Log.w("Error while unregistering for context menu");
			}
			searchEdit.removeTextChangedListener(searchWatcher);			
			searchEdit = null;
			contactsList.detachScrollListener();
			baseMenuHandler = null;
			xmppMenuHandler = null;
			VippieApplication.getSipManager().clearLastNativeNumber().removeListener(sipListener);
			photoCallback.cancel();
			photoCallback = null;
			VippieApplication.getContactsManager().removeListener(this);
			VippieApplication.getNabManager().removeListener(nabListener);
			tabSwitcher.removeListener(changeListener);
			loadExecutor.shutdown();
		}
		catch (Exception ex)
		{
			Log.w("Error on ContactsActivity.onClose: " + ex);
		}
		super.onDestroy();
	}

	/**
	 * For example, a mask of 3 with flag 2 disabled becomes 1; the current list is then reselected
	 * with the new mask.
	 */
	void setContactTypeFlag(int flag, boolean enabled)
	{
		if (enabled)
		{
			contactTypeMask |= flag;
		}
		else
		{
			contactTypeMask &= ~flag;
		}
		tabSwitcher.getCurrentList().selectItem(contactTypeMask);
	}

	void showContactOptions(Context context, Contact contact)
	{
		PhoneTypes options = new PhoneTypes();
		// Only the contact's number types allowed by contactTypeMask become choices;
		// UriPickListener maps the picked index back to a URI.
		options.loadTypeLabels(context, contact, contactTypeMask);
		VippieApplication.showChoiceDialog(context, contact.getName(), options.getLabels(),
		        new UriPickListener(this, options, contact));
	}

	void startAction(Contact contact)
	{
		// Mode 1 is passed here and mode 2 in startSecondaryAction, so the same helper serves
		// primary and secondary actions.
		VippieApplication.showContactActions(this, contact, 1);
	}

	void startActionForUri(Uri uri)
	{
		VippieApplication.handleNumber(this, uri, 2);
	}

	/**
	 * Returns the chosen URI and name to the calling activity and finishes
	 */
	void returnResult(Uri uri, String name)
	{
		Log.v(String.format("Returning uri: %s", uri));
		Intent intent = new Intent();
		intent.putExtra("uri", uri);
		intent.putExtra("name", name);
		setResult(RESULT_OK, intent);
		finish();
	}

	void showDeleteConfirmation(String name, DialogInterface.OnClickListener listener)
	{
		String message = getResources().getString(R.string.contact_delete_confirmation_dialog_content, name);
		// The null negative listener just closes the dialog.
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
		        .setTitle(R.string.contact_delete_confirmation_dialog_title).setMessage(message)
		        .setPositiveButton(R.string.button_delete, listener).setNegativeButton(R.string.button_cancel, null)
		        .show();
	}

	void showAddToPhonebookDialog(XmppContact contact)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.menu_add_to_phonebook);
		// The listener receives the index: 0 creates a new contact and 1 picks an existing one.
		builder.setItems(new String[]
		{
		        getResources().getString(R.string.menu_create_new_contact),
		        getResources().getString(R.string.menu_choose_existing_contact)
		}, new AddToPhonebookChoiceListener(this, contact));
		builder.create().show();
	}

	void startSecondaryAction(Contact contact)
	{
		VippieApplication.showContactActions(this, contact, 2);
	}

	void editXmppContact(XmppContact contact)
	{
		Intent intent = new Intent(this, XmppContactActivity.class);
		// 102 is put both in the intent and as the request code, and onActivityResult matches on
		// it.
		XmppContactActivity.putRequestCode(intent, 102);
		intent.putExtra("contact", contact);
		startActivityForResult(intent, 102);
	}

	void addToNewPhonebookContact(XmppContact contact)
	{
		Intent intent = VippieApplication.getContactsManager().createIntent();
		String name = contact.getDisplayName();
		ContactsProvider contacts = VippieApplication.getContactsManager();
		if (!StringUtils.isEmpty(name))
		{
			intent.putExtra(contacts.lookupName("intent_insert_name"), name);
		}
		// The same protocol value and IM handle extras are put on the edit intent in
		// onActivityResult case 1.
		intent.putExtra(contacts.lookupName("intent_insert_im_protocol"), 7);
		intent.putExtra(contacts.lookupName("intent_insert_im_handle"), contact.getUri().getAddress());
		startActivity(intent);
	}

	/**
	 * Remembers the XMPP contact and lets the user pick an existing phonebook
	 * contact for it
	 */
	void addToExistingPhonebookContact(XmppContact contact)
	{
		pendingXmppContact = contact;
		// The picked contact comes back in onActivityResult case 1, which reads
		// pendingXmppContact.
		startActivityForResult(VippieApplication.getContactsManager().createPickContactIntent(), 1);
	}

	private void createContact()
	{
		Refreshable creator = tabSwitcher.getCurrentList().getContactCreator();
		
		if (creator != null)
		{
			try
			{
				creator.refresh();
			}
			catch (Exception ex)
			{
				Log.w("ContactsActivity create contact error: " + ex);
			}
		}
		else
		{
			// Reached when the current list has no creator set.
			Log.w("ContactsActivity create contact error, no ICreateContactHandler set in contact list");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Non-OK results are ignored and the activity stays open.
		if (resultCode == RESULT_OK)
		{
			Intent intent;
			XmppContact contact;

			switch (requestCode)
			{
				// Reloads the current tab without the loading indicator.
				case 0:
					refreshList(false);
					break;

				case 1:

					if (resultCode == RESULT_OK)
					{
						// Opens the picked phonebook contact for editing, prefilled with the
						// pending XMPP contact's address as its IM handle.
						final android.net.Uri uri = data.getData();
						intent = new Intent(Intent.ACTION_EDIT, uri);
						ContactsProvider contacts = VippieApplication.getContactsManager();

						intent.putExtra(contacts.lookupName("intent_insert_im_protocol"), 7);
						intent.putExtra(contacts.lookupName("intent_insert_im_handle"), pendingXmppContact.getUri().getAddress());

						startActivity(intent);
					}
					break;

				case 101:

					// Reads the contact returned by XmppContactActivity. An XmppException with
					// code 7 shows the not-registered toast, any other code shows the add-error
					// toast, and other exceptions are only logged.
					contact = data.getParcelableExtra("contact");

					Log.d(String.format("XMPP adding contact: %s", contact));

					try
					{
						if (false)
							throw (XmppException) null;
						
						VippieApplication.getXmppService();
					}
					catch (XmppException e)
					{
						Log.w(e);
						if (e.getErrorCode().getCode() == 7)
						{
							showToast(R.string.xmpp_not_registered_error);
						}
						else
						{
							showToast(R.string.contact_add_error);
						}
					}
					catch (Exception e)
					{
						Log.e(e);
					}
					break;

				case 102:

					// Same handling as case 101, except that other XmppException codes show the
					// edit-error toast.
					contact = data.getParcelableExtra("contact");

					Log.d(String.format("XMPP edited contact: %s", contact));
					
					try
					{
						if (false)
							throw (XmppException) null;
						
						VippieApplication.getXmppService();
					}
					catch (XmppException e)
					{
						Log.w(e);
						if (e.getErrorCode().getCode() == 7)
						{
							showToast(R.string.xmpp_not_registered_error);
						}
						else
						{
							showToast(R.string.contact_edit_error);
						}
					}
					catch (Exception e)
					{
						Log.e(e);
					}
					break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result = super.onCreateOptionsMenu(menu);

		// The add item appears only while regular contacts (bit 1) are shown; preferences is
		// always added.
		if ((contactTypeMask & 1) != 0)
		{
			menu.add(0, 0, 1, R.string.menu_add_contact).setIcon(R.drawable.ic_menu_add_contact);
		}

		menu.add(0, 3, 4, getResources().getString(R.string.menu_preferences)).setIcon(
                R.drawable.ic_menu_settings);

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		// Item ids: 0 creates a contact, 1 starts a new XMPP contact with code 101, 2 opens the
		// type filter, 3 opens settings.
		switch (item.getItemId())
		{
			case 3:
				startActivity(new Intent(this, SettingsActivity.class));
				break;

			case 0:
				createContact();
				break;

			case 1:
			{
				Intent intent = new Intent(this, XmppContactActivity.class);
				XmppContactActivity.putRequestCode(intent, 101);
				startActivityForResult(intent, 101);
				break;
			}
			case 2:
			{
				String[] choices =
				{
				        getResources().getString(R.string.contacts_regular), getResources().getString(R.string.contacts_xmpp)
				};

				// Both dialog listeners share this array, so checks changed in the dialog are what
				// the OK listener sees.
				boolean[] states =
				{
				        (contactTypeMask & 1) != 0, (contactTypeMask & 2) != 0
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(R.drawable.ic_menu_settings)
				        .setTitle(R.string.menu_filter)
				        .setMultiChoiceItems(choices, states, new FlagChoiceListener(this, states))
				        .setPositiveButton(R.string.button_ok, new SaveFlagsListener(this, states))
				        .setNegativeButton(R.string.button_cancel, null);

				builder.create().show();
				break;
			}
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		AdapterView.AdapterContextMenuInfo info;

		hideKeyboard();

		try
		{
			// Menu info that is missing or not from an adapter produces no context menu.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;

			if (info == null)
				return;
		}
		catch (ClassCastException e)
		{
			Log.e(e);
			return;
		}

		// The menu is built by the long-click listener of the item at that position in the current
		// tab.
		ContactItem item = (ContactItem) tabSwitcher.getCurrentList().getAdapter().getItem(info.position);

		item.getLongClickListener().onCreateContextMenu(item, menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean done;

		// No adapter info means an ordinary menu, which the superclass handles.
		if (info == null)
		{
			done = super.onMenuItemSelected(featureId, item);
		}
		else
		{				
			ContactItem contactItem = (ContactItem) tabSwitcher.getCurrentList().getAdapter().getItem(info.position);
			done = contactItem.getLongClickListener().onContextItemSelected(contactItem, featureId, item);
		}
		return done;
	}

	/**
	 * The activity's own handling of a menu item, for the item handlers' unknown IDs.
	 */
	final boolean superMenuItemSelected(int featureId, MenuItem item)
	{
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Without a parent, execution falls through to the default case; the call key
				// keeps handled as true and is consumed.
				handled = getParent() != null;

				if (handled)
				{
					// hosted in a parent activity, which handles the key
					handled = false;
					break;
				}
				// no parent: default handling
			default:
				handled = super.onKeyDown(keyCode, event);
				break;

			case KeyEvent.KEYCODE_CALL:
				break;
		}
		return handled;
	}

	@Override
	final public void onChanged()
	{
		// Contact changes are posted as message 3 with arg1 set to 1, rather than handled in this
		// callback.
		Message msg = handler.obtainMessage(3);
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Redraws both lists once background photo loads are to be shown; false leaves them as drawn.
	 */
	final void postImages(Boolean show)
	{
		// A Boolean argument; a null value would throw when it is unboxed.
		if (show.booleanValue())
		{
			nabContactsList.refresh();
			contactsList.refresh();
		}
	}

	final void refreshList(boolean showDialog)
	{
		ContactsList list = tabSwitcher.getCurrentList();
		
		if (showDialog && list != null)
		{
			list.showLoading();
		}
		loadDeviceContacts(list);
	}

	private synchronized void loadDeviceContacts(ContactsList list)
	{
		// Only the first tab submits a load task, and the task carries contactTypeMask as it is at
		// the moment of submission. This method and sendRefreshMessage lock on the activity.
		if(contactsList.equals(list)) {
			Log.d("ContactsActivity loading device contacts...");
			loadExecutor.submit(new ContactsLoadTask(this, handler, contactLoaders, contactTypeMask));
		}
			
		if(nabContactsList.equals(list)) {
			DeviceInfo.update();
		}		
	}

	final void hideKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Needs searchEdit, which onDestroy sets to null.
		inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}

	void showToast(int stringId)
	{
		Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v)
	{
		// Compares references, so only the add-contact image button triggers creation.
		if(v == addContactButton)
		{
			createContact();
		}
	}
}
