/*
 * Backs a checkable list of subscribed SIP URIs. setUris replaces the rows, while the set of
 * checked URIs is kept separately and survives that replacement. Each row's
 * SubscriptionCheckListener writes user toggles into the set through setSelected, and
 * getSelectedUris and getSelectedCount read it back.
 */
package my.cybelix.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatra.sip.SipUri;

import java.util.HashSet;
import java.util.Set;

import my.cybelix.R;
import my.cybelix.VippieApplication;

final class PresenceSubscriptionsAdapter extends BaseAdapter {
	/**
	 * Checked URIs, compared by equality; after setUris it may still hold URIs that are no longer
	 * listed.
	 */
	private final Set selectedUris = new HashSet();
	private SipUri[] uris;
	private Context context;

	public PresenceSubscriptionsAdapter(final Context context) {
		this.context = context;
		// Starts empty so getCount and getView work before any URIs arrive.
		this.uris = new SipUri[0];
	}

	public final void setUris(final SipUri[] newUris) {
		if (newUris == null) {
			uris = new SipUri[0];
		} else {
			uris = newUris;
		}
	}

	@Override
	public final int getCount() {
		return uris.length;
	}

	@Override
	public final Object getItem(final int position) {
		return uris[position];
	}

	@Override
	public final long getItemId(final int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {

		SubscriptionRowHolder viewHolder = null;
		View rowView = convertView;
		if (rowView != null) {
			viewHolder = (SubscriptionRowHolder) rowView.getTag();

		} else {
			viewHolder = new SubscriptionRowHolder();
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(
					R.layout.presence_subscriptions_list_row, null);
			viewHolder.icon = (ImageView) rowView
					.findViewById(R.id.presence_subscriptions_icon);
			viewHolder.name = (TextView) rowView
					.findViewById(R.id.presence_subscriptions_name);
			viewHolder.listener = new SubscriptionCheckListener(this);
			viewHolder.checkBox = (CheckBox) rowView
					.findViewById(R.id.presence_subscriptions_checked);
			viewHolder.checkBox.setOnCheckedChangeListener(viewHolder.listener);
			rowView.setTag(viewHolder);
		}

		final SipUri uri = uris[position];

		viewHolder.name.setText(VippieApplication.getContactNameForUri(uri));

		viewHolder.icon.setImageResource(R.drawable.ic_list_contact);
		// The listener is detached while the checkbox is set from the selection, so this
		// programmatic setChecked does not change the selection for the row's previous or new URI;
		// it is then pointed at the new URI.
		viewHolder.listener.setUri(null);
		viewHolder.checkBox.setChecked(this.selectedUris.contains(uri));
		viewHolder.listener.setUri(uri);

		return rowView;
	}

	public final void setSelected(final SipUri uri, final boolean isChecked) {
		if (isChecked) {
			this.selectedUris.add(uri);
		} else {
			this.selectedUris.remove(uri);
		}
	}

	/**
	 * Selecting adds only the URIs currently listed; deselecting clears the whole set, including
	 * URIs from earlier lists. Rows on screen keep their checkboxes until the list is redrawn.
	 */
	public final void selectAll(final boolean selected) {
		if (selected) {
			for (final SipUri uri : this.uris) {
				this.selectedUris.add(uri);
			}
		} else {
			this.selectedUris.clear();
		}
	}

	public final SipUri[] getSelectedUris() {
		final SipUri[] oneUris = new SipUri[this.selectedUris.size()];
		this.selectedUris.toArray(oneUris);
		return oneUris;
	}

	public final int getSelectedCount() {
		return this.selectedUris.size();
	}

}
