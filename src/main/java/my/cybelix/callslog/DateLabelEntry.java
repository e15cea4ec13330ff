/*
 * A non-clickable list row that shows a formatted day between call rows. Its id of -1 makes
 * CallLogAdapter disable it and give it its own view type, and its interaction methods do nothing.
 */
package my.cybelix.callslog;

import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import my.cybelix.R;

public final class DateLabelEntry implements ListEntry {
	private String label;

	public DateLabelEntry(Date date) {
		// The label is formatted once, with the day, the full month name and a four-digit year in
		// the default locale.
		this.label = new SimpleDateFormat("dd MMMM yyyy").format(date);
	}

	@Override
	public final long getId() {
		return -1;
	}

	@Override
	public final int getLayoutId() {
		return R.layout.callslog_list_label;
	}

	@Override
	public final Object createViewHolder(View view) {
		// The row view itself serves as the holder, so the layout's root must be a TextView for
		// the cast in bindView.
		return view;
	}

	@Override
	public final void bindView(Object tag) {
		((TextView) tag).setText(label);
	}

	@Override
	public final void unbind() {}

	@Override
	public final void onClick(Context context) {}

	@Override
	public final void onCreateContextMenu(ContextMenu menu) {}
	
	@Override
	public final boolean onContextItemSelected(Context context, MenuItem item) {
		return false;
	}
	
	@Override
	public final void loadContact() {}
}
