/*
 * Lists SIP presence subscriptions of one kind, set by the integer "type" extra: 1 pending, 2
 * allowed, 3 denied, and 0 when the extra is missing. A SubscriptionsFetchThread is built with
 * this activity to load rows in the background. startLoading interrupts any running fetch before
 * it starts a new one, and both steps hold the activity's lock. The activity registers itself as a
 * subscription listener with the SIP manager in onCreate and unregisters in onDestroy. A tap on a
 * row opens its context menu, and both menus offer only the actions that fit the type.
 */
package my.cybelix.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvatra.sip.ISipManager;
import com.jalvatra.sip.SipUri;
import com.jalvatra.sip.SubscriptionListener;
import com.jalvatra.util.Log;

import my.cybelix.R;
import my.cybelix.VippieActivity;
import my.cybelix.VippieApplication;

public class PresenceSubscriptionsList extends VippieActivity implements AdapterView.OnItemClickListener, SubscriptionListener {
	
	/**
	 * Holds the rows and their selection state; it is built with the activity itself.
	 */
	PresenceSubscriptionsAdapter adapter = new PresenceSubscriptionsAdapter(this);
	Handler handler = new SubscriptionsHandler(this);
	private Thread thread;
	private ListView view;

	// 1 = pending, 2 = allowed, 3 = denied
	int subscriptionType;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.presence_subscriptions_list);

		view = (ListView)findViewById(R.id.presence_subscriptions_list);
		view.setAdapter(adapter);
		view.setEmptyView(findViewById(R.id.empty_view));
		view.setOnItemClickListener(this);

		registerForContextMenu(view);
		
		Intent intent = getIntent();
		// When the extra is missing this gives 0, and for 0 neither menu adds or adjusts any
		// type-specific items.
		subscriptionType = intent.getIntExtra("type", 0);
		
		Log.d("PresenceSubscriptionsList type = " + subscriptionType);

		startLoading();

		ISipManager mgr = VippieApplication.getSipManager().clearLastNativeNumber();
		mgr.addSubscriptionListener(this);
	}

	@Override
	protected void onDestroy() {
		// The listener is removed and the fetch thread is interrupted before the superclass tears
		// down the activity.
		ISipManager mgr = VippieApplication.getSipManager().clearLastNativeNumber();
		mgr.removeSubscriptionListener(this);
		stopLoading();
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The row under the menu is cast to SipUri, so the adapter must hold only SipUri items.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		SipUri uri = (SipUri) adapter.getItem(info.position);
		menu.setHeaderTitle(uri.getAddress());
		
		// Item ids 1, 2 and 3 mean allow, deny and delete. Each type leaves out the action that
		// matches its own state; for example, allowed (2) offers only deny and delete.
		switch (subscriptionType) {
		case 1:
			menu.add(0, 1, 0, R.string.presence_subscriptions_allow);
			menu.add(0, 2, 1, R.string.presence_subscriptions_deny);
			menu.add(0, 3, 2, R.string.button_delete);
			
			break;
		case 2:
			menu.add(0, 2, 0, R.string.presence_subscriptions_deny);
			menu.add(0, 3, 1, R.string.button_delete);

			break;
		case 3:
			menu.add(0, 1, 0, R.string.presence_subscriptions_allow);
			menu.add(0, 3, 1, R.string.button_delete);
			
			break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		int selectedCount = adapter.getSelectedCount();
		// This compares counts, so an empty list (0 - 0 == 0) counts as all selected and shows
		// "deselect all" instead of "select all".
		boolean allSelected = selectedCount - adapter.getCount() == 0;
		boolean someSelected = selectedCount != 0;
		
		menu.findItem(R.id.presence_subscriptions_select_all).setVisible(!allSelected);
		menu.findItem(R.id.presence_subscriptions_deselect_all).setVisible(allSelected);
		
		// Pending (1) enables allow and deny only when something is selected and hides delete.
		// Allowed (2) hides allow, and denied (3) hides deny.
		switch (subscriptionType) {
		case 1:
			menu.findItem(R.id.presence_subscriptions_allow_selected).setEnabled(someSelected);
			menu.findItem(R.id.presence_subscriptions_deny_selected).setEnabled(someSelected);
			
			menu.findItem(R.id.presence_subscriptions_delete_selected).setVisible(false);
			
			break;
		case 2:
			menu.findItem(R.id.presence_subscriptions_allow_selected).setVisible(false);
			MenuItem itemDeny = menu.findItem(R.id.presence_subscriptions_deny_selected);
			itemDeny.setVisible(true);
			itemDeny.setEnabled(someSelected);
			MenuItem itemDelete = menu.findItem(R.id.presence_subscriptions_delete_selected);
			itemDelete.setVisible(true);
			itemDelete.setEnabled(someSelected);

			break;
		case 3:
			MenuItem itemAllow = menu.findItem(R.id.presence_subscriptions_allow_selected);
			itemAllow.setVisible(true);
			itemAllow.setEnabled(someSelected);
			
			menu.findItem(R.id.presence_subscriptions_deny_selected).setVisible(false);

			MenuItem itemDeleteSelected = menu.findItem(R.id.presence_subscriptions_delete_selected);
			itemDeleteSelected.setVisible(true);
			itemDeleteSelected.setEnabled(someSelected);
			
			break;
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.presence_subscriptions, menu);
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		adapter.getItem(info.position);

		VippieApplication.getSipManager().clearLastNativeNumber();
		item.getItemId();
		
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Select all and deselect all change every row and then redraw. The three bulk actions all
		// go through applySelection, and only delete goes on to the superclass handler.
		switch (item.getItemId()) {
		case R.id.presence_subscriptions_select_all:
			adapter.selectAll(true);
			adapter.notifyDataSetChanged();
			return true;
			
		case R.id.presence_subscriptions_deselect_all:
			adapter.selectAll(false);
			adapter.notifyDataSetChanged();
			return true;
			
		case R.id.presence_subscriptions_allow_selected:
			applySelection();
			adapter.notifyDataSetChanged();
			return true;
			
		case R.id.presence_subscriptions_deny_selected:
			applySelection();
			adapter.notifyDataSetChanged();
			return true;
			
		case R.id.presence_subscriptions_delete_selected:
			applySelection();
			adapter.notifyDataSetChanged();
			// continues to the default handling
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Takes the selected URIs and clears their selection while the subscription listener is
	 * detached. It then attaches the listener again and restarts loading.
	 */
	private void applySelection() {
		SipUri[] uris = adapter.getSelectedUris();
		ISipManager mgr = VippieApplication.getSipManager().clearLastNativeNumber();
		mgr.removeSubscriptionListener(this);
		
		for(SipUri item: uris) {
			adapter.setSelected(item, false);
		}
		
		mgr.addSubscriptionListener(this);
		
		
		startLoading();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int item, long id) {
		// A plain tap opens the same context menu as a long press, built for the tapped row.
		openContextMenu(view);
	}

	private void startLoading() {
		// The lock covers both stop and start, so concurrent calls leave only one thread
		// referenced. The old thread is interrupted but not waited for.
		synchronized (this) {
			stopLoading();
			thread = new SubscriptionsFetchThread(this);
			thread.start();
		}
	}

	final void stopLoading() {
		// Uses the same monitor as startLoading; the nested call from there works because Java
		// monitors are reentrant.
		synchronized (this) {
			if (thread != null) {
				thread.interrupt();
				thread = null;
			}
		}
	}
}
