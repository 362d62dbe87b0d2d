package pl.calmetix.zwierzaki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The platform services that need only an Activity: settings, device id, the black cover. */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void serviceConfigKeepsItsValuesInThePreferences() {
		ServiceConfig config = new ServiceConfig(new AppPreferences(activity));
		assertEquals("Chwileczk\u0119...", config.getWaitText());
		assertEquals("Pon\u00f3w", config.getRetryLabel());
		SharedPreferences.Editor editor = config.prefs.preferences.edit();
		ServiceConfig.write(editor, null, 3, 1, 2, 5, 9, "2.1", "Strona", "Dalej", "Wr\u00f3\u0107", "Czekaj",
				"Gotowe", "Sukces", "Opis", "B\u0142\u0105d", "Nie wysz\u0142o", "Jeszcze raz", "Zamknij",
				"sms.test", "p/q", 7, 1000, 2000, 3000, 4000);
		editor.commit();
		ServiceConfig read = new ServiceConfig(new AppPreferences(activity));
		assertNull(read.getStatusText());
		assertEquals(3, read.getSendCount());
		assertEquals(9, read.getLoginLimitHigh());
		assertEquals("2.1", read.getSendVersion());
		assertEquals("Wr\u00f3\u0107", read.getCancelLabel());
		assertEquals("Jeszcze raz", read.getRetryLabel());
		assertEquals("sms.test", read.getHost());
		assertEquals(4000, read.getTimeout());
	}

	@Test
	public void deviceIdIsTheSystemsAndroidId() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		ActivityHolder holder = new ActivityHolder();
		holder.activity = activity;
		assertEquals("a1b2c3", DeviceUtils.getDeviceId(holder));
	}

	@Test
	public void overlayCoversTheContentInBlackAndUncoversIt() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		int children = content.getChildCount();
		OverlayControl overlay = ScreenOverlay.attach(activity);
		overlay.show();
		View cover = content.getChildAt(children);
		assertEquals(0xff000000, ((ColorDrawable) cover.getBackground()).getColor());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, cover.getLayoutParams().width);
		overlay.hide();
		assertEquals(children, content.getChildCount());
		assertNull(cover.getParent());
	}
}
