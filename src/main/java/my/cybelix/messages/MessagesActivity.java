/*
 * Shows and composes a text conversation with one address, or a new message to recipients typed
 * into a RecipientPanel when no address is set. The address comes from the intent, from restored
 * state, or from the single recipient of a first send. Loads go through MessageAddressListener.
 * The loading and pendingReload flags, guarded by this object's monitor, merge bursts of reload
 * requests into at most one extra load. Message-store and SIP presence listeners are added in
 * onResume and removed in onPause. Changed messages, presence status and parse errors reach the UI
 * only as messages posted to handler.
 */
package my.cybelix.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactAddress;
import com.jalvatra.messages.TextMessage;
import com.jalvatra.messages.MessageEventListener;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.sip.PresenceListener;
import com.jalvatra.sip.PresenceStatus;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import java.util.Vector;

import javax.mail.internet.ParseException;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.VippieListActivity;
import my.cybelix.contacts.ContactSuggestion;
import my.cybelix.contacts.RecipientPanel;
import my.cybelix.messages.widget.MessagesAdapter;
import my.cybelix.service.xmpp.XmppAccount;
import my.cybelix.service.xmpp.XmppConnectionListener;
import my.cybelix.service.xmpp.XmppPresenceMapper;
import my.cybelix.service.xmpp.XmppRosterListener;
import my.cybelix.service.xmpp.XmppUri;
import my.cybelix.util.NotificationHelper;
import my.cybelix.widget.Button;

/**
 * Activity containing messages related to conversation with single person.
 */
public class MessagesActivity extends VippieListActivity implements View.OnClickListener, MessageEventListener {
	/**
	 * Holds TextMessage items, and markIncomingAsRead casts every element, so nothing else may be
	 * stored here.
	 */
	Vector messages;
	MessageStore messageStore;
	Contact contact;
	
	/**
	 * The current conversation address. Null means new-message mode, in which updateHeader shows
	 * the recipient panel.
	 */
	Uri address;
	private String displayName;

    EditText messageInput;
	private TextView headerView;
	TextView emptyView;

    private Button sendButton;
    RecipientPanel contactPicker;
    MessagesAdapter messageAdapter;

    private TextFieldsValidator composeWatcher;

    private View composePanel;
    /**
     * loading and pendingReload are read and written only inside synchronized (this) blocks in
     * requestLoad, finishLoading and reloadIfPending.
     */
    protected boolean loading;
    /**
     * Set from the MESSAGES_TYPE extra. The values 0 and 1 pick the recipient hint and type
     * filter, and the value is carried along when a message is forwarded.
     */
    private int messagesType;
    boolean pendingReload;
    /**
     * Takes what 1 with a changed TextMessage as obj, what 3 with a presence status in arg1, and
     * what 4 with parse-error text as obj.
     */
    Handler handler = new MessagesActivityHandler(this);
    /**
     * Built once with this activity and used for the context-menu Resend action. The sends in
     * onClick and onNewIntent build new senders from addresses instead.
     */
    private final MessageSender resender = new MessageSender(this);
    private final MessageAddressListener messageLoader = new MessageAddressListener(this);
    private final XmppRosterListener xmppRosterListener = new XmppBaseAdapter(this);
	private final XmppConnectionListener xmppStatusListener = new XmppEventAdapter(this);
	/**
	 * Added to the SIP presence manager in onResume and removed in onPause.
	 */
	private PresenceListener sipPresenceListener = new SipEventListener(this);

    // *******************************
    // * Called from the loader and listener classes of this package *
    // *******************************
	void startLoading(Uri uri, boolean showProgress) {
		// With showProgress set, the empty view shows the loading text until something else
		// changes it.
		if (showProgress) {
			emptyView.setText(R.string.msg_loading);
			emptyView.setVisibility(View.VISIBLE);
		}
		// Each call starts a new HistoryLoaderThread, so the history is read off the calling
		// thread.
		new HistoryLoaderThread(this, 0, uri).start();
	}

	void reportError(Exception e) {
		// reportParseError acts only on ParseException, so any other exception passed here shows
		// nothing to the user.
		reportParseError(e);
	}

	void finishLoading() {
		// The flag is cleared under the same monitor as requestLoad. A load request racing with
		// completion therefore either sets pendingReload or starts a new load, and is never lost.
		synchronized (this) {
			loading = false;
		}
	}

	void reloadIfPending() {
		synchronized (this) {
			// finishLoading must run before this. Otherwise requestLoad still sees loading set and
			// only sets pendingReload again.
			if (pendingReload) {
				requestLoad();
			}
		}
	}

	void markIncomingAsRead() {
		for (Object item : messages) {
			TextMessage message = (TextMessage) item;
			// Each unread message with direction 0 is marked read and written back through the
			// store one at a time.
			if (message.getDirection() == 0 && !message.isRead()) {
				message.markRead();
				messageStore.updateMessage(message);
			}
		}
	}

	void clearCompose() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
		contactPicker.clearRecipients();
		messageInput.setText("");
	}
	
    // *******************************
    // * Activity lifecycle *
    // *******************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        
        Log.d("Screen density: " + outMetrics.densityDpi);
        
        // A density of 120 dpi is DisplayMetrics.DENSITY_LOW.
        if(outMetrics.densityDpi == 120){
        	// Low density screens make space for keyboard
        	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.messages);

        messageStore = VippieApplication.getMessagesManager();

        // find views
        emptyView = (TextView) findViewById(R.id.messages_message);

        // wire up events
        sendButton = (Button) findViewById(R.id.btn_message_send);
        sendButton.setOnClickListener(this);

        composePanel = findViewById(R.id.message_compose_panel);
        messageInput = (EditText) findViewById(R.id.edt_message_content);

        // The recipient field is later added to or removed from this same watcher in updateHeader,
        // depending on whether an address is set.
        composeWatcher = new TextFieldsValidator(sendButton);
        composeWatcher.watch(messageInput);

        messageAdapter = new MessagesAdapter(this);

        setListAdapter(messageAdapter);
        ListView lv = getListView();
        // A transparent divider with a height of 20 just spaces the message rows apart.
        lv.setDividerHeight(20);
        lv.setDivider(getResources().getDrawable(R.color.transparent));
        
        registerForContextMenu(getListView());

		// Must exist before onNewIntent runs below, because onNewIntent and updateHeader both use
		// it.
		contactPicker = new RecipientPanel(this);
		
		// perform delayed loading of contacts
		ContactsLoaderThread ctThread = new ContactsLoaderThread(this);
		ctThread.start();
		// Assigned before onNewIntent so that the first updateHeader can set the header text.
		headerView = (TextView) findViewById(R.id.messages_header);
		
        // The launch intent goes through the same path as intents delivered later.
        onNewIntent(getIntent());
    }

    @Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Android calls this after onCreate, so an address saved in onSaveInstanceState replaces
		// the one onNewIntent took from the launch intent. Both use the key "EXTRA_ADDRESS".
		try {
			String uriString = state.getString("EXTRA_ADDRESS");
			if(uriString != null){
				setAddress(Uri.parse(uriString));
				updateHeader();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (address != null) {
			outState.putString("EXTRA_ADDRESS", address.getUri());
		}
	}
    
	@Override
    protected void onResume() {
        super.onResume();
        // Registration here mirrors the removal in onPause, so message events arrive only while
        // the screen is in the foreground.
        NotificationHelper.clearMessageNotification(getApplicationContext());
        messageStore.addListener(this);
        
        VippieApplication.getSipManager().getPresenceManager().addPresenceListener(sipPresenceListener);
        
        // force status update
        refreshPresence();
        
        // refresh notification in case a user was notified about new messages
        NotificationHelper.resetNewMessageCount();
        NotificationHelper.updateNotification(VippieApplication.getAppContext());
        
        // Reloads on every resume to pick up changes made while paused. This load goes straight to
        // messageLoader and bypasses the loading flag that requestLoad keeps.
        loadMessages();
    }
	
    @Override
    protected void onPause() {
    	// Without these removals the store and presence manager would keep calling back into a
    	// paused activity.
    	messageStore.removeListener(this);
    	VippieApplication.getSipManager().getPresenceManager().removePresenceListener(sipPresenceListener);
    	super.onPause();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra reads as 0. Values other than 0 and 1 leave the picker's hint and filter
        // as they were.
        messagesType = intent.getIntExtra("MESSAGES_TYPE", 0);
        switch (messagesType) {
		case 0:
			contactPicker.setHint(R.string.contacts_enter_sip_uri_hint);
			contactPicker.setTypeFilter(1);
			break;
		case 1:
			contactPicker.setHint(R.string.contacts_enter_jid_uri_hint);
			contactPicker.setTypeFilter(2);
			break;
		}

		String sAddr = intent.getStringExtra("EXTRA_ADDRESS");
		Uri newAddress = Uri.parse(sAddr);
		// A null result switches to new-message mode. An address equal to the current one leaves
		// displayName and the header untouched.
		if (newAddress == null) {
			setAddress(null);
			updateHeader();
		} else if (!newAddress.equals(address)) {
			Log.d("MessagesActivity: Loading messages for addres: " + newAddress);
			setAddress(newAddress);
			updateHeader();
		}
		
		String body = intent.getStringExtra("MESSAGES_BODY");
		// MESSAGES_BODY is sent at once to the current address, which may be the one just set
		// above. A failure is only logged.
		if (body != null) {
			Log.d("MessagesActivity - Sending message to current address");
			if (address != null) {
				try {
					MessageSender sender = new MessageSender(address);
					sender.sendText(body);
				} catch (Exception e) {
					Log.w("MessagesActivity - Error while sending message to current address: " + e);
				}
			} else {
				Log.w("MessagesActivity - No current address set");
			}
		}
		
		String forwardBody = intent.getStringExtra("FORWARD_MESSAGES_BODY");
		// The Forward menu action starts this activity with FORWARD_MESSAGES_BODY and no
		// EXTRA_ADDRESS, so the forwarded text lands in the input field ready for a new recipient.
		if (forwardBody != null) {
			messageInput.setText(forwardBody);
		}

		Log.v(String.format("MessagesActivity address: %s type: %d", address, messagesType));
    }
    
    private void setAddress(Uri newAddress) {
        address = newAddress;
        // displayName is cleared first so it never belongs to an earlier address.
        displayName = null;
        if (address != null) {
            displayName = VippieApplication.getContactNameForUri(address);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When an address is set, the contact picker is not asked. Otherwise it gets the result
		// first, and super runs only if the picker did not handle it.
		if (hasAddress() || !contactPicker.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
    // **************************
    // * Events *
    // **************************
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
                handled = true; // we want Call button prevented
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        AdapterContextMenuInfo adapterMenuInfo;
        try {
            // A menuInfo of another type is logged and no menu is shown.
            adapterMenuInfo = (AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e(e);
            return;
        }

        TextMessage message = (TextMessage) getListAdapter().getItem(adapterMenuInfo.position);
        menu.setHeaderTitle(displayName);

        // The item ids are 0 for Call, 1 for Resend, 2 for Delete, 4 for Copy and 5 for Forward,
        // and they must match the switch in onMenuItemSelected. Call appears only for type 0
        // messages, and Resend only for unsent messages with direction 1.
        if (message.getType() == 0) {
            menu.add(ContextMenu.NONE, 0, 0, R.string.menu_call);
        }
        if (!message.isSent() && message.getDirection() == 1) {
            menu.add(ContextMenu.NONE, 1, 0, R.string.menu_resend_message);
        }
        menu.add(ContextMenu.NONE, 4, 0, R.string.menu_copy_message);
        menu.add(ContextMenu.NONE, 5, 0, R.string.menu_forward_message);
        menu.add(ContextMenu.NONE, 2, 0, R.string.menu_delete_message);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean handled;
        AdapterContextMenuInfo adapterMenuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
        // items without list position info are not context menu items
        if (adapterMenuInfo == null) {
            handled = super.onMenuItemSelected(featureId, item);
        } else {
            TextMessage message = (TextMessage) getListAdapter().getItem(adapterMenuInfo.position);
            switch (item.getItemId()) {
                case 2:
                    Log.d("MessagesActivity: ContextMenu: Delete");
                    long id = message.getId();
                    try {
						// A failed delete is logged, and the item still counts as handled.
						VippieApplication.getMessagesManager().deleteMessage(message.getType(), id);
					} catch (Exception e) {
						Log.e(e);
					}
                    handled = true;
                    break;
                case 4:
                    Log.d("MessagesActivity: ContextMenu: Copy");
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(message.getBody());
                    handled = true;
                    break;
                case 5:
                    Log.d("MessagesActivity: ContextMenu: Forward");
					// This screen closes and a new instance opens with the body and the same
					// messagesType, so the forward starts in new-message mode.
					finish();
					Intent intent = new Intent(this, MessagesActivity.class);
					intent.putExtra("FORWARD_MESSAGES_BODY", message.getBody());
					intent.putExtra("MESSAGES_TYPE", messagesType);
					startActivity(intent);
                    handled = true;
                    break;
                case 0:
                    Log.d("MessagesActivity: ContextMenu: Call");
                    // Calls the conversation address, not an address taken from the message, and
                    // does nothing when no address is set.
                    Uri number = address;
                    if (number != null) {
                        VippieApplication.handleNumber(this, number, 1);
                    }
                    handled = true;
                    break;
                case 1:
                    Log.d("MessagesActivity: ContextMenu: Resend");
                    resender.send(message);
                    handled = true;
                    break;
                default:
                    handled = super.onMenuItemSelected(featureId, item);
            }
        }
        return handled;
    }

    private boolean hasAddress() {
        return address != null;
    }
	
    private void loadMessages() {
		// Without an address there is nothing to load, so the call does nothing.
		if (address != null) {
			messageLoader.resolveAndSend(address, true);
		}
	}
    
	void updateHeader() {
		if (hasAddress()) {
			if (headerView != null) {
				String name = displayName;
				Uri currentAddress = address;
				// Falls back to the address's display form when no contact name was found.
				if (name == null && currentAddress != null) {
					name = currentAddress.getDisplayAddress();
				}
				headerView.setText(name);
			}
			// With an address, only the message text feeds the send-button watcher and the
			// recipient panel is hidden. In new-message mode the recipient field is watched too
			// and the panel is shown.
			composeWatcher.unwatch(contactPicker.getRecipientField());
			contactPicker.setPanelVisible(false);
		} else {
			if (headerView != null) {
				headerView.setText(R.string.menu_new_msg);
			}
			composeWatcher.watch(contactPicker.getRecipientField());
			contactPicker.setPanelVisible(true);
		}
	}
	
	protected final void hideEmptyView() {
		emptyView.setVisibility(View.GONE);
		emptyView.setText(null);
	}

	protected final void showEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setText(R.string.messages_empty_list);
	}
	
	final void requestLoad() {
		synchronized (this) {
			// For example, if two store events arrive during one load, the first sets
			// pendingReload and the second changes nothing. When the load ends, finishLoading
			// followed by reloadIfPending runs exactly one more load.
			if (loading) {
				pendingReload = true;
			} else {
                loading = true;
                pendingReload = false;
                messageLoader.resolveAndSend(address, false);
            }
		}
	}
    
	@Override
	public void onClick(View v) {
		if (v == sendButton) {
			ContactSuggestion[] contacts;
			if (address != null) {
				// An existing conversation sends to its own address alone, wrapped as a nameless
				// suggestion.
				contacts = new ContactSuggestion[] { new ContactSuggestion(null, new ContactAddress(address)) };
			} else {
				try {
					contacts = contactPicker.parseRecipients();
					Log.d(String.format("Sending message to %d contacts", contacts.length));
				} catch (ParseException e) {
					Log.w("Error while parsing ");
					// The parse error is reported and nothing is sent.
					reportParseError(e);
					return;
				}
			}

			// check if user manually entered recipient address
			boolean userTyped = contacts.length == 1;
			// userTyped is also true when an address is set, because that path builds exactly one
			// suggestion. Only in new-message mode with one recipient does the screen switch to
			// that recipient's conversation, while several recipients keep new-message mode.
			if (userTyped && address == null) {
				ContactSuggestion contact = contacts[0];
				if (contact != null) {
					Uri num = contact.getNumber().getUri();
					if (num != null) {
						setAddress(num);
						Log.v(String.format("Address: %s name: %s", address, displayName));
						loadMessages();
						updateHeader();
					}
				}
				refreshPresence();
			}
			
			// perform actual send
			String messageText = messageInput.getText().toString();
			// The sender gets one Uri per recipient, and failures go to SendFailureListener.
			MessageSender sender = new MessageSender(toUris(contacts));
			sender.setListener(new SendFailureListener(this));
			new SendMessageTask(this, sender, messageText, userTyped).execute();
		}
	}

	private static Uri[] toUris(ContactSuggestion[] suggestions) {
		// Keeps the order of the suggestions.
		Uri[] result = new Uri[suggestions.length];
		for (int i = 0; i < suggestions.length; i++) {
			result[i] = suggestions[i].getNumber().getUri();
		}
		return result;
	}

	void reportParseError(Exception e) {
		// Only a ParseException produces output. Its message is formatted into the parse-error
		// string resource and posted to handler as what 4.
		if (e instanceof ParseException) {
			String text = getString(R.string.messages_recipients_parse_error, ((ParseException) e).getMessage());
			Message message = handler.obtainMessage(4, text);
			handler.sendMessage(message);
		}
	}

	// ****************************************
	// * MessageEventListener implementation *
	// ****************************************

	@Override
	public final void onStatusChanged(int messagesType) {
		// The parameter hides the field of the same name, so the test is on the event's type.
		// Reloads go through requestLoad, so bursts of events merge into at most one extra load.
		if (messagesType == 0 || messagesType == 1) {
			if (address != null){
				requestLoad();
			}
		}
	}
	
	@Override
	public final void onMessageChanged(TextMessage message) {
		Log.v("MessagesActivity onMessageChanged: "+message);
		// Only types 0 and 1 are passed to handler, as what 1 with the message as obj.
		if (message.getType() == 0 || message.getType() == 1) {
			Message msg = handler.obtainMessage(1, message);
			handler.sendMessage(msg);
		}
	}
	
	void refreshPresence(){
		Uri uri = address;
		if (uri != null) {
			
			// For xmpp, the status posted is this account's own connection status mapped by
			// XmppPresenceMapper, not the contact's presence. The cast requires the address to be
			// an XmppUri instance.
			if ("xmpp".equals(uri.getScheme())) {
				XmppUri iquri = (XmppUri) uri;
				XmppAccount xmppAccount = VippieApplication.getXmppService().getAccount();
				iquri.getAddress();
				int xmppStatus = XmppPresenceMapper.mapPresence(xmppAccount.getConnection().getStatus());
				Message msg = handler.obtainMessage(3, xmppStatus, 0);
				handler.sendMessage(msg);
			}
			
			// For sip, the presence manager is asked for this address's presence, and its status
			// goes to handler as arg1 of what 3.
			if("sip".equals(uri.getScheme())){
				SipUri iquri = (SipUri) uri;
				PresenceStatus sipPresence = VippieApplication.getSipManager().getPresenceManager().getPresence(iquri);
				Log.v(String.format("SipPresence %s - %s", iquri, sipPresence));
				Message msg = handler.obtainMessage(3, sipPresence.getStatus(), 0);
				handler.sendMessage(msg);
			}
		}
	}
}
