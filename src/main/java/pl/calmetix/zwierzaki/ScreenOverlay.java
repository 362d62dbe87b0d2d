/*
 * Covers the activity's content area with one full-size opaque black View: attach returns null
 * when android.R.id.content is not found, show adds the view and hide removes it. The same View is
 * reused, so show must not run again before hide, as addView rejects a view that already has a
 * parent.
 */
package pl.calmetix.zwierzaki;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

final class ScreenOverlay implements OverlayControl
{
	private final View view;
	private final ViewGroup container;

	private ScreenOverlay(final View view, final ViewGroup container)
	{
		this.view = view;
		this.container = container;
	}

	public static ScreenOverlay attach(final Activity activity)
	{
		final ViewGroup c = activity.findViewById(android.R.id.content);
		if (c != null)
			return new ScreenOverlay(new View(activity), c);
		else
			return null;
	}

	@Override
	public final void show()
	{
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setBackgroundColor(0xff000000);
		container.addView(view);
	}

	@Override
	public final void hide()
	{
		container.removeView(view);
	}
}
