/*
 * Models one date heading in the thread list: the constructor formats its date once into a label,
 * and bindView shows that label in a new or recycled row through a SectionViewHolder. Equality and
 * hashing use only the date.
 */
package my.cybelix.messages.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import my.cybelix.R;
import my.cybelix.util.ImageCallback;

/**
 * View that shows a date section.
 *  
 */
class DateSectionRow implements RowRenderer {

	private String label;
	private Date date;
	private int position, messageIndex;
	/**
	 * One formatter is shared by every row, and SimpleDateFormat is not thread-safe, so each
	 * format call locks on it.
	 */
	private static final SimpleDateFormat dateFormat =
		new SimpleDateFormat("dd MMMM yyyy");

	/**
	 * pos is this row's list position counting earlier headings; msgPos is the index of the thread
	 * it precedes.
	 */
	public DateSectionRow(Date date, int pos, int msgPos) {
		this.date = date;
		this.position = pos;
		this.messageIndex = msgPos;
		synchronized (dateFormat) {
			this.label = dateFormat.format(this.date);	
		}
	}
	
	public final int getMessageIndex() {
		return this.messageIndex;
	}
	
	public final int getPosition() {
		return this.position;
	}
	
	public final View bindView(Context ctx, View convertView,
			LayoutInflater layouts, ImageCallback info, ThreadSelection selection) {
		SectionViewHolder v;
		// A null convertView means there is no recycled row, so one is inflated and its holder is
		// cached as the tag.
		if (convertView == null) {
			convertView = layouts.inflate(
					R.layout.messages_threads_section_row, null);
			v = new SectionViewHolder();
			v.label = (TextView)convertView.findViewById(R.id.messages_thread_section_label);
			convertView.setTag(v);
		} else {
			v = (SectionViewHolder) convertView.getTag();
		}
		v.label.setText(this.label);
		return convertView;
	}
	
	public boolean equals(Object o) {
		boolean result = false;
		if (o == this) {
			result = true;
		} else if (o instanceof DateSectionRow) {
			DateSectionRow d = (DateSectionRow)o;
			result = this.date.equals(d.date);
		}
		return result;
	}
	
	public int hashCode() {
		return this.date.hashCode();
	}

}
