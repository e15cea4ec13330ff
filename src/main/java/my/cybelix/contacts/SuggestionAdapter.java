/*
 * Supplies autocomplete rows for the recipient field. All suggestions stay in entries, while rows
 * come only from the filtered list, which SuggestionFilter replaces after each filtering pass.
 * Until the first pass that list is empty, so the count is zero. Rows are inflated once and reused
 * through a RowHolder stored as the view tag.
 */
package my.cybelix.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import my.cybelix.R;

final class SuggestionAdapter extends BaseAdapter implements Filterable {
	private SuggestionFilter filter = new SuggestionFilter(this);
	ArrayList filtered = new ArrayList();
	ContactSuggestion[] entries;
	private Context context;

	public SuggestionAdapter(Context context, ContactSuggestion[] contacts) {
		this.context = context;
		this.entries = contacts;
	}

	/**
	 * The position indexes the filtered list, not entries.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		if (convertView == null) {
			// create new
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.contact_input_panel_autocomplete_row, null);
			holder = new RowHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.phoneView = (TextView) convertView.findViewById(R.id.phone);
			convertView.setTag(holder);
		} else {
			// reuse
			holder = (RowHolder) convertView.getTag();
		}

		// assign values
		ContactSuggestion entry = (ContactSuggestion) getItem(position);
		holder.nameView.setText(entry.displayName);
		holder.phoneView.setText(entry.number.getUri().getAddress());
		return convertView;
	}

	@Override
	public final Filter getFilter() {
		return filter;
	}

	@Override
	public final int getCount() {
		return filtered.size();
	}

	@Override
	public final Object getItem(int position) {
		return filtered.get(position);
	}

	/**
	 * Every row reports id 0, so ids do not tell rows apart.
	 */
	@Override
	public final long getItemId(int position) {
		return 0;
	}
}
