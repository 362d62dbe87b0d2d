package pl.calmetix.zwierzaki;

public final class DeviceUtils {
	public static final boolean apiAbove16 = SdkInfo.version > 16;
	
	public static String getDeviceId(ActivityHolder holder) {
		return new DeviceIdProvider(holder.activity.getApplicationContext())
				.getId();
	}
}
