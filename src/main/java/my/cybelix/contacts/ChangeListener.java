/*
 * Callback that TabSwitcher fires after each call that sets the current contacts list.
 */
package my.cybelix.contacts;

interface ChangeListener {
	void onChanged();
}
