package pl.calmetix.zwierzaki;

/**
 * Form item holding the selected option.
 */
public final class SelectionItem extends FormItem {
	
	/** Currently selected option ID */
	public int selectedId;
	
	/** Option labels; an option's index is its ID */
	public String[] options;
}
