/*
 * Checks that ScreenOverlay.attach, given only a bare Robolectric Activity, returns a control
 * whose show adds one opaque black view of full width after the children already in the content
 * frame. Its hide takes that view out of the frame again.
 */
package pl.calmetix.zwierzaki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The platform service that needs only an Activity: the black cover. */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void overlayCoversTheContentInBlackAndUncoversIt() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The child count before show is the index the cover gets, and it is the count hide must
		// bring back.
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
