package my.cybelix.contacts;

import android.content.Intent;

/**
 * How ContactsActivity runs: NORMAL browses and acts on contacts, PICK_PHONE_NUMBER returns the
 * chosen number to the caller. The mode travels in the starting intent.
 */
public enum ContactsMode {
	NORMAL,
	PICK_PHONE_NUMBER;

	private static final String EXTRA_MODE = "contacts_mode";

	/**
	 * Puts this mode into the intent that starts ContactsActivity.
	 */
	public final void apply(Intent intent) {
		intent.putExtra(EXTRA_MODE, name());
	}

	/**
	 * The mode put by apply, or NORMAL for an intent without one.
	 */
	public static ContactsMode fromIntent(Intent intent) {
		String name = intent != null ? intent.getStringExtra(EXTRA_MODE) : null;
		return name != null ? valueOf(name) : NORMAL;
	}
}
