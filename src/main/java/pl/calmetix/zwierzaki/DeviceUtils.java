/*
 * Holds an API-level flag and returns the device id from a DeviceIdProvider built with the holder
 * activity's application context.
 */
package pl.calmetix.zwierzaki;

import android.os.Build;

public final class DeviceUtils {
	public static final boolean apiAbove16 = SdkInfo.version > Build.VERSION_CODES.JELLY_BEAN;
	
	public static String getDeviceId(ActivityHolder holder) {
		return new DeviceIdProvider(holder.activity.getApplicationContext())
				.getId();
	}
}
