/*
 * Bridges adapter refreshes to CopyContactsActivity.updateButtons, so every selection change
 * recomputes the select-all box and OK button.
 */
package my.cybelix.contacts.copy;

final class ActivityRefresher implements RefreshListener {
    final CopyContactsActivity activity;

	ActivityRefresher(CopyContactsActivity activity) {
		this.activity = activity;
	}

	@Override
    public final void onRefresh() {
		activity.updateButtons();
    }
}
