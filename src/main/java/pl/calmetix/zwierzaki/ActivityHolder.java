/*
 * A mutable holder for a single Activity reference, with no access control.
 */
package pl.calmetix.zwierzaki;

import android.app.Activity;

/**
 * Holds the activity whose context device queries use.
 */
public final class ActivityHolder {
	public Activity activity;
}
