/*
 * Holds the device's Android API level, read once when the class loads.
 */
package pl.calmetix.zwierzaki;

import android.os.Build;

/**
 * The system's API level.
 */
final class SdkInfo {
	static final int version = Build.VERSION.SDK_INT;
}
