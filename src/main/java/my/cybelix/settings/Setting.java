package my.cybelix.settings;

import my.cybelix.util.StringUtils;

/**
 * One named value of the SettingsEditor. The value is held in its text form, as it is written to
 * and read from the settings file; the type says how the preference screens copy it (1 string,
 * 2 boolean, 3 int, 0 untyped and not copied).
 */
public final class Setting {
	public static final int TYPE_NONE = 0;
	public static final int TYPE_STRING = 1;
	public static final int TYPE_BOOLEAN = 2;
	public static final int TYPE_INT = 3;

	private final String key;
	private final int type;
	private final boolean persistent;
	private String value;

	/**
	 * An untyped setting with an empty value; getInt reads the empty value as 0.
	 */
	public Setting(String key) {
		this(key, TYPE_NONE, "", true);
	}

	public Setting(String key, String value) {
		this(key, TYPE_STRING, value, true);
	}

	/**
	 * Copied to the preferences as text: the screens edit these in list preferences, which keep
	 * strings, and SettingsActivity reads them with getString.
	 */
	public Setting(String key, int value) {
		this(key, TYPE_STRING, String.valueOf(value), true);
	}

	public Setting(String key, boolean value) {
		this(key, TYPE_BOOLEAN, String.valueOf(value), true);
	}

	/**
	 * flags 0 makes the setting non-persistent: it is kept in the settings file but not copied
	 * to and from the shared preferences.
	 */
	public Setting(String key, String value, byte flags) {
		this(key, TYPE_STRING, value, flags != 0);
	}

	public Setting(String key, boolean value, byte flags) {
		this(key, TYPE_BOOLEAN, String.valueOf(value), flags != 0);
	}

	private Setting(String key, int type, String value, boolean persistent) {
		this.key = key;
		this.type = type;
		this.value = value;
		this.persistent = persistent;
	}

	public final String getKey() {
		return this.key;
	}

	public final int getType() {
		return this.type;
	}

	public final boolean isPersistent() {
		return this.persistent;
	}

	public final String getValue() {
		return this.value;
	}

	public final boolean getBoolean() {
		return Boolean.parseBoolean(this.value);
	}

	public final int getInt() {
		if (StringUtils.isEmpty(this.value)) {
			return 0;
		}
		return Integer.parseInt(this.value.trim());
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final void setValue(int value) {
		this.value = String.valueOf(value);
	}

	public final void setValue(boolean value) {
		this.value = String.valueOf(value);
	}

	/**
	 * The value as last stored (read from the file or set), used as the fallback when a key is
	 * missing from the shared preferences.
	 */
	public final String getStoredValue() {
		return getValue();
	}

	public final boolean getStoredBoolean() {
		return getBoolean();
	}

	public final int getStoredInt() {
		return getInt();
	}

	@Override
	public String toString() {
		return this.key + "=" + this.value;
	}
}
