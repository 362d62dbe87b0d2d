package pl.calmetix.zwierzaki;

/**
 * A field of a form, with the label shown above it.
 */
public class FormItem {
	
	/** Label shown with the field */
	public String label;
}
