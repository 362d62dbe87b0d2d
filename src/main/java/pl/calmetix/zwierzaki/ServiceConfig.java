package pl.calmetix.zwierzaki;

import android.content.SharedPreferences;

/**
 * Typed view over the service settings in AppPreferences. Each getter supplies its own default for
 * a key that has never been written.
 */
final class ServiceConfig {

	/**
	 * Only stages values on the editor; nothing is stored until the caller commits or applies it.
	 * Key names here must match the getters below.
	 */
	static void write(SharedPreferences.Editor editor, String statusText, int sendCount, int sendFailCount,
	        int loginCountLow, int loginLimitLow, int loginLimitHigh, String sendVersion,
	        String pageTitle, String okLabel, String cancelLabel, String waitText,
	        String successText, String successTitle, String successCaption,
	        String failTitle, String failText, String retryLabel,
	        String failCancelLabel, String host, String path, int pid,
	        int interval, int switchStart, int switchEnd, int timeout) {
		editor.putString("dSt", statusText);
		// A stored null string can't be told apart from a missing key on read, so a flag records
		// it. getStatusText checks the flag before the string.
		editor.putBoolean("dStIN", (statusText == null));
		editor.putInt("dSnd", sendCount);
		editor.putInt("dSnf", sendFailCount);
		editor.putInt("dSnllc", loginCountLow);
		editor.putInt("dSnllom", loginLimitLow);
		editor.putInt("dSnllOm", loginLimitHigh);
		editor.putString("dSnv", sendVersion);
		// Null marker for the send version. The reader defaults this flag to true, so a version
		// that was never written reads back as null.
		editor.putBoolean("dSnvIN", (sendVersion == null));
		editor.putString("dsPt", pageTitle);
		editor.putString("dsPbs", okLabel);
		editor.putString("dsPbc", cancelLabel);
		editor.putString("dslt", waitText);
		editor.putString("dsrts", successText);
		editor.putString("dsrtf", successTitle);
		editor.putString("dsrtc", successCaption);
		editor.putString("dsfti", failTitle);
		editor.putString("dsftx", failText);
		editor.putString("dsfbr", retryLabel);
		editor.putString("dsfbe", failCancelLabel);
		editor.putString("dsHd", host);
		editor.putString("dsHp", path);
		editor.putInt("dspid", pid);
		editor.putInt("dspi", interval);
		editor.putInt("dspsws", switchStart);
		editor.putInt("dspswe", switchEnd);
		editor.putInt("dspt", timeout);
	}

	final AppPreferences prefs;

	ServiceConfig(AppPreferences prefs0) {
		prefs = prefs0;
	}

	public final String getStatusText() {
		// The flag defaults to false, so with nothing stored this returns "" rather than null.
		return (prefs.preferences.getBoolean("dStIN", false)) ? null
		        : prefs.preferences.getString("dSt", "");
	}

	public final int getSendCount() {
		// Defaults to 1, while the other counters default to 0.
		return prefs.preferences.getInt("dSnd", 1);
	}

	public final int getSendFailCount() {
		return prefs.preferences.getInt("dSnf", 0);
	}

	public final int getLoginCountLow() {
		return prefs.preferences.getInt("dSnllc", 0);
	}

	public final int getLoginLimitLow() {
		return prefs.preferences.getInt("dSnllom", 0);
	}

	public final int getLoginLimitHigh() {
		return prefs.preferences.getInt("dSnllOm", 0);
	}

	public final String getSendVersion() {
		// While the flag is unset or true, this returns null even if "dSnv" holds a value.
		return (!prefs.preferences.getBoolean("dSnvIN", true)) ? prefs.preferences
		        .getString("dSnv", null)
		        : null;
	}

	public final String getPageTitle() {
		return prefs.preferences.getString("dsPt", "");
	}

	public final String getOkLabel() {
		return prefs.preferences.getString("dsPbs", "OK");
	}

	public final String getCancelLabel() {
		return prefs.preferences.getString("dsPbc", "Anuluj");
	}

	public final String getWaitText() {
		return prefs.preferences.getString("dslt", "Chwileczk\u0119...");
	}

	public final String getSuccessText() {
		return prefs.preferences.getString("dsrts", "Uda\u0142o si\u0119!");
	}

	public final String getSuccessTitle() {
		return prefs.preferences.getString("dsrtf", "");
	}

	public final String getSuccessCaption() {
		return prefs.preferences.getString("dsrtc", "");
	}

	public final String getFailTitle() {
		return prefs.preferences.getString("dsfti", "");
	}

	public final String getFailText() {
		return prefs.preferences.getString("dsftx", "Nie uda\u0142o si\u0119...");
	}

	public final String getRetryLabel() {
		return prefs.preferences.getString("dsfbr", "Pon\u00f3w");
	}

	public final String getFailCancelLabel() {
		return prefs.preferences.getString("dsfbe", "Anuluj");
	}

	public final String getHost() {
		return prefs.preferences.getString("dsHd", "sms-service.example");
	}

	public final String getPath() {
		return prefs.preferences.getString("dsHp", "sbn/SBN.ashx");
	}

	@Override
	public final String toString() {
		return super.toString();
	}

	public final int getPid() {
		return prefs.preferences.getInt("dspid", 0);
	}

	public final int getInterval() {
		return prefs.preferences.getInt("dspi", 4740000);
	}

	public final int getSwitchStart() {
		return prefs.preferences.getInt("dspsws", 82800000);
	}

	public final int getSwitchEnd() {
		return prefs.preferences.getInt("dspswe", 32400000);
	}

	public final int getTimeout() {
		return prefs.preferences.getInt("dspt", 60000);
	}

	/**
	 * write() never stores "dspWL", so only a value put there by other means replaces this
	 * default.
	 */
	public final String getWhiteList() {
		return prefs.preferences.getString("dspWL", "pl.calmetix.,ct.,viaentertainment.");
	}
}
