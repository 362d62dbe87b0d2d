package pl.calmetix.zwierzaki;

/**
 * Form item holding a text.
 */
public final class TextItem extends FormItem {
	
	/** Current text */
	public String text;
}
