/*
 * Returns the system's ANDROID_ID string from Settings.Secure through the given context's content
 * resolver, reading it anew on every getId call.
 */
package pl.calmetix.zwierzaki;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the device's identifier, the system's ANDROID_ID.
 */
final class DeviceIdProvider {
	private final Context context;

	DeviceIdProvider(Context context) {
		this.context = context;
	}

	String getId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
