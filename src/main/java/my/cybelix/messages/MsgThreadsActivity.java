package my.cybelix.messages;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.TextView;

import com.jalvatra.contacts.ContactsListener;
import com.jalvatra.messages.TextMessage;
import com.jalvatra.messages.MessageEventListener;
import com.jalvatra.messages.MessagesThread;
import com.jalvatra.util.Log;

import my.cybelix.R;
import my.cybelix.VippieActivity;
import my.cybelix.VippieApplication;
import my.cybelix.messages.widget.MessageThreadsList;
import my.cybelix.service.xmpp.XmppConnectionListener;
import my.cybelix.util.IntentActions;
import my.cybelix.widget.Button;

/**
 * Main's messages tab: one row per conversation, grouped by the day of its last message. A tap
 * opens the conversation; the delete button first turns on selection mode and then deletes the
 * checked threads. A send intent forwarded by Main opens the compose screen with its number and
 * body.
 */
public class MsgThreadsActivity extends VippieActivity implements View.OnClickListener, MessageEventListener {
	/**
	 * Message types listed in this tab: 0 SIP and tel messages, 1 XMPP messages.
	 */
	private static final int[] VISIBLE_TYPES = { 0, 1 };

	MessageThreadsList threadsList;
	Handler handler = new MessagesHandler(this);
	/**
	 * Number and body of a send intent, opened once by handler message 3.
	 */
	String[] pendingSms;
	Button deleteButton;
	private Button newButton;
	private TextView emptyView;
	private boolean selectionMode;
	private final BitmapCallback bitmapCallback = new BitmapCallback(this);
	private final ContactsListener contactsListener = new ThreadsRefreshListener(this);
	private final XmppConnectionListener xmppListener = new XmppListener(this);

	// *******************************
	// * Activity lifecycle *
	// *******************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_threads);

		emptyView = (TextView) findViewById(R.id.msg_threads_empty);
		emptyView.setText(R.string.msg_loading);

		threadsList = (MessageThreadsList) findViewById(R.id.msg_threads_list);
		threadsList.setAccountInfo(bitmapCallback);
		threadsList.setOnItemClickListener(new ThreadClickListener(this));
		registerForContextMenu(threadsList);

		deleteButton = (Button) findViewById(R.id.msg_threads_delete_btn);
		deleteButton.setOnClickListener(this);
		newButton = (Button) findViewById(R.id.msg_threads_new_btn);
		newButton.setOnClickListener(this);

		VippieApplication.getContactsManager().addListener(contactsListener);

		handleSendIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleSendIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		VippieApplication.getMessagesManager().addListener(this);
		reloadThreads(this);
	}

	@Override
	protected void onPause() {
		VippieApplication.getMessagesManager().removeListener(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		VippieApplication.getContactsManager().removeListener(contactsListener);
		bitmapCallback.cancel();
		super.onDestroy();
	}

	/**
	 * Keeps the number and body of a send intent ("smsto:" or "sms:" data, "sms_body" extra) for
	 * handler message 3.
	 */
	private void handleSendIntent(Intent intent) {
		if (intent != null && IntentActions.isSendAction(intent.getAction()) && intent.getData() != null) {
			String number = intent.getData().getSchemeSpecificPart();
			Log.d("MsgThreadsActivity send intent to: " + number);
			pendingSms = new String[] { number, intent.getStringExtra("sms_body") };
			handler.sendEmptyMessage(3);
		}
	}

	// *******************************
	// * Events *
	// *******************************
	@Override
	public void onClick(View v) {
		if (v == newButton) {
			Intent intent = new Intent(this, MessagesActivity.class);
			intent.putExtra("MESSAGES_TYPE", 0);
			startActivity(intent);
		} else if (v == deleteButton) {
			if (!selectionMode) {
				setSelectionMode(true);
			} else if (threadsList.getSelectedThreads().length == 0) {
				setSelectionMode(false);
			} else {
				confirmDelete(null);
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		Object item = threadsList.getItemAtPosition(info.position);
		if (item instanceof MessagesThread) {
			menu.setHeaderTitle(((MessagesThread) item).getAddress().getDisplayAddress());
			menu.add(ContextMenu.NONE, 0, 0, R.string.menu_delete_thread);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		if (info != null && item.getItemId() == 0) {
			confirmDelete(threadsList.getThread(info.position));
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Asks before deleting; a null thread stands for the threads checked in selection mode.
	 */
	private void confirmDelete(MessagesThread thread) {
		new AlertDialog.Builder(this)
				.setMessage(thread != null ? R.string.messages_confirm_delete_thread : R.string.messages_confirm_delete_threads)
				.setPositiveButton(R.string.button_yes, new ThreadDeleteListener(this, thread))
				.setNegativeButton(R.string.button_no, null)
				.create().show();
	}

	private void setSelectionMode(boolean enable) {
		selectionMode = enable;
		threadsList.setSelectionMode(enable);
		threadsList.refresh();
	}

	// *******************************
	// * Called from the loader and listener classes of this package *
	// *******************************
	final void showEmptyMessage() {
		emptyView.setText(R.string.messages_threads_empty);
		emptyView.setVisibility(View.VISIBLE);
	}

	final void hideEmptyMessage() {
		emptyView.setVisibility(View.GONE);
		emptyView.setText(null);
	}

	final void openThread(MessagesThread thread) {
		Intent intent = new Intent(this, MessagesActivity.class);
		intent.putExtra("EXTRA_ADDRESS", thread.getAddress().getUri());
		intent.putExtra("MESSAGES_TYPE", thread.getMode());
		startActivity(intent);
	}

	/**
	 * Opens the compose screen for the number with the body typed in, not sent
	 * (MESSAGES_BODY would send it at once).
	 */
	final void openSmsCompose(String number, String body) {
		Intent intent = new Intent(this, MessagesActivity.class);
		intent.putExtra("EXTRA_ADDRESS", number);
		intent.putExtra("MESSAGES_TYPE", 0);
		intent.putExtra("FORWARD_MESSAGES_BODY", body);
		startActivity(intent);
	}

	static void clearPendingSms(MsgThreadsActivity activity) {
		activity.pendingSms = null;
	}

	/**
	 * Deletes every message of the thread's address; the store then reports the change.
	 */
	static void deleteThread(MessagesThread thread) {
		VippieApplication.getMessagesManager().removeMessages(thread.getMode(), thread.getAddress());
	}

	static void deleteSelectedThreads(MsgThreadsActivity activity) {
		activity.deleteButton.setEnabled(false);
		new DeleteThreadsTask(activity).execute();
	}

	/**
	 * Called once the selected threads are deleted: leaves selection mode and loads the list again.
	 */
	static void refreshThreads(MsgThreadsActivity activity) {
		activity.setSelectionMode(false);
		reloadThreads(activity);
	}

	/**
	 * Loads the threads of every visible type, with their contacts, off the UI thread.
	 */
	static void reloadThreads(MsgThreadsActivity activity) {
		ThreadEntriesLoader loader = new ThreadEntriesLoader();
		loader.setHandler(activity.handler);
		loader.start();
	}

	static int[] getVisiblePositions() {
		return VISIBLE_TYPES.clone();
	}

	// ****************************************
	// * MessageEventListener implementation *
	// ****************************************

	/**
	 * Messages of one type were added or removed: that type's threads are loaded again.
	 */
	@Override
	public final void onStatusChanged(int type) {
		ThreadBindingLoader loader = new ThreadBindingLoader(type);
		loader.setHandler(handler);
		loader.start();
	}

	/**
	 * A stored message changed, e.g. it was read or sent: its type's threads are loaded again.
	 */
	@Override
	public final void onMessageChanged(TextMessage message) {
		onStatusChanged(message.getType());
	}
}
