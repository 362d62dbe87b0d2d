package pl.calmetix.zwierzaki;

import java.util.Vector;

/**
 * Screen holding a title and a list of form items.
 */
public class FormScreen extends Screen {

	/** Title shown over the fields */
	public String title;

	/** The form items, in the order they are shown */
	public final Vector fields = new Vector();
}
