/*
 * ChangeListener that asks the activity to refresh its list with false on each change.
 */
package my.cybelix.contacts;

final class ReloadListener implements ChangeListener {
	final ContactsActivity activity;

	ReloadListener(ContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onChanged() {
		activity.refreshList(false);
	}
}
