/*
 * Immutable record whose fields are all final and set once. InputDialogRunnable shows its label on
 * a button and reports the MenuItem itself.
 */
package pl.calmetix.zwierzaki;

/**
 * A command of a screen, as a J2ME Command: its label, its type (4 OK, 3 cancel) and a value.
 */
public class MenuItem {
	public final String label;
	public final int type;
	public final int value;

	public MenuItem(String label, int type, int value) {
		this.label = label;
		this.type = type;
		this.value = value;
	}
}
