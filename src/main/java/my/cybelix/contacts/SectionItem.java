/*
 * Heading row in a contacts list. It offers no click or long-click listener, returns false for
 * every filter string, and draws its title into a section row view that can be reused.
 */
package my.cybelix.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import my.cybelix.R;

class SectionItem extends ContactItem {

	/**
	 * Stored for whoever owns the list; getView ignores both this and its own position argument.
	 */
	private int position;
	private String title;
	
	public SectionItem(int position, String title) {
		this.position = position;
		this.title = title;
	}
	
	public final String getSectionTitle() {
		return this.title;
	}

	public final void setPosition(int newPosition) {
		this.position = newPosition;
	}
	
	public final int getPosition() {
		return this.position;
	}
	
	@Override
	public final ItemClickListener getClickListener() {
		// Headings supply no click listener.
		return null;
	}

	@Override
	public final ContextMenuListener getLongClickListener() {
		// Headings supply no long-click listener either.
		return null;
	}

	/**
	 * This returns null on purpose; the heading text comes from getSectionTitle and toString.
	 */
	@Override
	public final String getTitle() {
		return null;
	}

	@Override
	public final View getView(Context context, LayoutInflater inflater, View convertView, int position) {
		SectionViewHolder viewHolder;
		// A recycled view must be a section row tagged with a SectionViewHolder, or the cast below
		// fails.
		if(convertView == null) {
			// Inflated without a parent view.
			convertView = inflater.inflate(R.layout.contacts_list_section_row, null);
			viewHolder = new SectionViewHolder();
			viewHolder.label = ((TextView)convertView.findViewById(R.id.contacts_list_section_label));
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (SectionViewHolder)convertView.getTag();
		}
		viewHolder.label.setText(this.title);
		return convertView;
	}

	@Override
	public final boolean applyFilter(String filter) {
		// No filter string matches a heading.
		return false;
	}
	
	@Override
	public String toString() {
		return this.title;
	}
}
