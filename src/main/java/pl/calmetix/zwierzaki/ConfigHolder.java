package pl.calmetix.zwierzaki;

/**
 * Holds a reference to the preferences store.
 */
final class ConfigHolder {

	// Holds a reference to preferences
	final AppPreferences prefs;

	/**
	 * Keeps the given store as is, without copying it or checking for null.
	 */
	ConfigHolder(AppPreferences preferences) {
		this.prefs = preferences;
	}
}
