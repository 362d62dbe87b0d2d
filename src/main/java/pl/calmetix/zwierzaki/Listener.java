package pl.calmetix.zwierzaki;

/**
 * Receives the soft keys of a message box: the left one (back) and the right one (pause, "INFO").
 */
public interface Listener {
	void onBack();

	void onPause();
}
