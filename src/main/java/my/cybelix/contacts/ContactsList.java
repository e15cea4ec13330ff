/*
 * Compound view that inflates a message line, an add button and a fast-scroll list, and feeds
 * contacts to a ContactsAdapter. Loaded items come in through setContacts, and setFilter then
 * narrows them, showing the add button only when nothing matches. addSource and refresh change or
 * redraw the items in place. When the view leaves its window, the adapter and list view are
 * released and set to null. Several methods check for that null before use, and createContact
 * hands off to a Refreshable that callers can swap.
 */
package my.cybelix.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatra.util.Log;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.widget.Button;

/**
 * View with list of contacts.
 */
public class ContactsList extends LinearLayout {
	private TextView messageView;
	private Button addButton;
	private ListView listView;
	/**
	 * Set to null in onDetachedFromWindow; setContacts, addSource, setFilter and refresh check it
	 * before use.
	 */
	ContactsAdapter adapter;
	
	/**
	 * Invoked to create a contact.
	 */
	private Refreshable contactCreator;

	public ContactsList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		Log.v("ContactsView.init()");
		LayoutInflater.from(context).inflate(R.layout.contacts_list, this);//inflate layout

		messageView = (TextView) findViewById(R.id.contacts_message);
		addButton = (Button) findViewById(R.id.btn_contacts_add);
		listView = (ListView) findViewById(R.id.contacts_list_contacts);
		listView.setFastScrollEnabled(true);

		// A click on the add button goes to ContactsRefreshClickListener, which is built with this
		// view.
		addButton.setOnClickListener(new ContactsRefreshClickListener(this));

		// The adapter is built with the application context, not with this view's context.
		adapter = new ContactsAdapter(VippieApplication.getAppContext());
		adapter.registerViewType(ContactsListAdapter.class);
		adapter.registerViewType(XmppContactItem.class);

		listView.setOnItemClickListener(new ContactsItemClickListener(this));
		listView.setAdapter(adapter);
	}
	
	public final void createContact() {
		// Copied to a local so the null check and the call use the same reference.
		Refreshable creator = contactCreator;
		if (creator != null) {
			try {
				creator.refresh();
			} catch (Exception e) {
				Log.e("ContactList create contact error: " + e);
			}
		}
	}

	public final void setContacts(ContactItem[] contacts) {
		if (adapter != null) {
			adapter.setItems(contacts);
		}
	}

	public final void addSource(ContactItemPredicate predicate) {
		if (adapter != null) {
			adapter.applyUntilMatched(predicate);
		}
	}

	public final void detachScrollListener() {
		if (listView != null) {
			listView.setOnScrollListener(null);
		}
	}

	public final void setFilter(String f) {
		if (adapter != null) {
			adapter.filter(f);

			// Checked after filtering, so a filter that matches nothing shows the add button even
			// if the list holds items.
			if (adapter.getCount() == 0) {
				addButton.setVisibility(View.VISIBLE);
			} else {
				addButton.setVisibility(View.GONE);
			}
		}
	}

	public final void hideMessage() {
		messageView.setVisibility(View.GONE);
		messageView.setText(null);
	}

	public final void showLoading() {
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(R.string.msg_loading);
	}

	public final ListAdapter getAdapter() {
		return adapter;
	}

	public final ListView getListView() {
		return listView;
	}

	public final void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}		
	}

	public final void selectItem(int itemId) {
		adapter.setItemWidth(itemId);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Clears each listener set in init, plus the scroll listener, then releases the adapter.
		// After this, the null-checked methods do nothing.
		addButton.setOnClickListener(null);
		listView.setOnItemClickListener(null);
		listView.setOnScrollListener(null);
		listView = null;

		adapter.releaseResources();
		adapter = null;
	}

	public final Refreshable getContactCreator() {
		return contactCreator;
	}

	public final void setContactCreator(Refreshable contactCreator) {
		this.contactCreator = contactCreator;
	}

}
