/*
 * Maps each ContactsMode ordinal to a switch case number. Only PICK_PHONE_NUMBER is set, to 1, and
 * every other ordinal stays 0.
 */
package my.cybelix.contacts;

/**
 * Switch map for {@link ContactsMode} constants.
 */
final class SwitchMapHolder {
	static final int[] $SwitchMap$my$cybelix$contacts$ContactsMode = new int[ContactsMode.values().length];

	static {
		try {
			$SwitchMap$my$cybelix$contacts$ContactsMode[ContactsMode.PICK_PHONE_NUMBER.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
	}
}
