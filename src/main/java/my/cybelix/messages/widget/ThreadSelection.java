package my.cybelix.messages.widget;

import com.jalvatra.messages.MessagesThread;

/**
 * Derivatives of this class allows selection tracking in lists or
 * other content classes.
 */
public interface ThreadSelection {
	/**
	 * Tests if a given thread is selected.
	 * @param thread Thread to test.
	 * @return <code>true</code> if the thread is in selected state,
	 * <code>false</code> if not.
	 */
	public boolean isSelected(MessagesThread thread);
	/**
	 * Sets the selected status of a given thread.
	 * @param thread Thread to set state on.
	 * @param select Selection state.
	 */
	public void setSelected(MessagesThread thread, boolean select);
	/**
	 * Returns <code>true</code> if all list elements should be drawn in
	 * a selected state.
	 */
	public boolean isAllSelected();
}
