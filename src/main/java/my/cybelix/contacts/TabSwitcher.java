/*
 * Switches between contacts lists by tab. Each added tab view gets this object as its click
 * listener, and a click finds the matching entry and shows its list. setCurrentList hides the
 * previous list, shows the new one and restyles every tab as selected or unselected. After its
 * synchronized block it notifies every change listener. The listeners live in a copy-on-write set,
 * so adding or removing one during a notification does not disturb the iteration in progress.
 */
package my.cybelix.contacts;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import my.cybelix.R;

final class TabSwitcher implements View.OnClickListener {
	/**
	 * The order of addTab calls sets the indexes that selectTab and getCurrentIndex use.
	 */
	final private List tabs;
	final private Context context;
	final private Set listeners;

	private ContactsList currentList;

	public TabSwitcher(Context context) {
		this.tabs = new ArrayList(2);
		this.listeners = new CopyOnWriteArraySet();
		this.context = context;
	}

	public final void addListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public final void removeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	public final void addTab(ContactsList list,
			View tabView) {
		tabs.add(new TabEntry(list, tabView));
		tabView.setOnClickListener(this);
	}

	@Override
	public final void onClick(View v) {
		TabEntry entry = null;
		// If the same view was added more than once, the first matching entry wins.
		Iterator it = tabs.iterator();
		while (it.hasNext()) {
			TabEntry tmp = (TabEntry)it.next();
			if (tmp.tabView == v) {
				entry = tmp;
				break;
			}
		}

		setCurrentList(entry.list);
	}

	public final synchronized ContactsList getCurrentList() {
		return currentList;
	}


	public final int getCurrentIndex() {
		// Returns -1 when no list is current or the current list has no tab. For example, with
		// tabs [A, B] and B current, the result is 1.
		int ret = -1;
		int size = tabs.size();

		for (int i = 0; i < size; ++i) {
			if (((TabEntry)tabs.get(i)).list == currentList) {
				ret = i;
				break;
			}
		}

		return ret;
	}

	public final void selectTab(int idx) {
		Log.v("ContactsActivity setCurrentListByIndex: " + idx);
		// Indexes out of range, including the -1 from getCurrentIndex, are ignored.
		if (idx >= 0 && idx < tabs.size()) {
			setCurrentList(((TabEntry)tabs.get(idx)).list);
		}
	}

	public final void setCurrentList(ContactsList currentList) {
		synchronized (this) {
			// Visibility changes only on a real switch, but the tab styling below is applied again
			// on every call.
			if (this.currentList != currentList) {
				if (this.currentList != null) {
					this.currentList.setVisibility(View.GONE);
				}
				this.currentList = currentList;
				this.currentList.setVisibility(View.VISIBLE);
			}

			TabEntry en;
			Iterator it = tabs.iterator();

			while (it.hasNext()) {
				en = (TabEntry)it.next();

				if (en.list == this.currentList) {
					en.tabView.setBackgroundResource(R.drawable.inner_tab_selected_bg);
					((Button)en.tabView).setTextColor(context.getResources().getColor(
							R.color.tab_label_color_selected));
				} else {
					en.tabView.setBackgroundResource(R.drawable.inner_tab_unselected_bg);
					((Button)en.tabView).setTextColor(context.getResources().getColor(
							R.color.tab_label_color_unselected));
				}
			}
		}

		currentList = this.currentList;
		// Listeners run after the synchronized block, on every call, including when the list did
		// not change.
		Iterator it = listeners.iterator();
		while (it.hasNext()) {
			ChangeListener listener = (ChangeListener)it.next();
			listener.onChanged();
		}
	}
}
