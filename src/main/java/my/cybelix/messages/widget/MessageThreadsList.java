package my.cybelix.messages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.jalvatra.messages.MessagesThread;

import java.util.Vector;

import my.cybelix.util.ImageCallback;

/**
 * List showing message threads.
 */
public class MessageThreadsList extends ListView {

	private MessageThreadsAdapter adapter;

	public MessageThreadsList(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The adapter exists from construction until onDetachedFromWindow sets it to null. Only
		// setAccountInfo checks for that.
		this.adapter = new MessageThreadsAdapter(this.getContext());
		this.setAdapter(this.adapter);
	}

	public final void addThreads(int pos, Vector vector) {
		this.adapter.addThreads(pos, vector);
	}

	public final int getThreadCount() {
		return this.adapter.getThreadCount();
	}

	/**
	 * The index is a list position, so it counts date section rows as well as threads.
	 */
	public final MessagesThread getThread(int index) {
		return (MessagesThread) this.adapter.getItem(index);
	}

	public final void refresh() {
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Sets the image callback passed to the rows of this list, if the list
	 * still has an adapter.
	 * 
	 * @param info Image callback.
	 */
	public final void setAccountInfo(ImageCallback info) {
		if (this.adapter != null) {
			this.adapter.setAccountInfo(info);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Listeners and the adapter are unhooked before release() drops the adapter's groups,
		// context and inflater. This way the list keeps no reference to a released adapter.
		this.setOnItemClickListener(null);
		this.setOnItemLongClickListener(null);
		this.setOnItemSelectedListener(null);
		this.setAdapter(null);
		this.adapter.release();
		this.adapter = null;
		super.onDetachedFromWindow();
	}

	public final void clearSections() {
		this.adapter.clearSections();
	}

	public final void setAllSelected(boolean select) {
		this.adapter.setAllSelected(select);
	}

	public final void setSelectionMode(boolean enable) {
		this.adapter.setSelectionMode(enable);
	}

	/**
	 * Gets the threads that have been selected in selection mode.
	 * @return Array of selected threads.
	 */
	public final MessagesThread[] getSelectedThreads() {
		return this.adapter.getSelectedThreads();
	}

}
