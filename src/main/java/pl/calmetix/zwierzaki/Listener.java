/*
 * Two callbacks without arguments or results, one for each soft key.
 */
package pl.calmetix.zwierzaki;

/**
 * Receives the soft keys of a screen or a message box: the left one (back) and the right one
 * ("START", "INFO").
 */
public interface Listener {
	void onBack();

	void onRightSoftKey();
}
