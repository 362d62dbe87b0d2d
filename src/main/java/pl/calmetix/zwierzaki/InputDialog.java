/*
 * Carries what the dialog shows (title, text and mode). InputDialogRunnable builds the Android
 * dialog on the UI thread and writes the entered text back into text.
 */
package pl.calmetix.zwierzaki;

/**
 * Screen shown as a text box, as a J2ME TextBox. The mode is the kind of text it takes: 0 any,
 * 2 numeric, 3 phone number, 5 decimal, 0x10000 password.
 */
public class InputDialog extends Screen {

	/** Title of the dialog */
	public String title;

	/** The text shown, and the text entered once OK is chosen */
	public String text;

	/**
	 * InputDialogRunnable.inputType maps this value; any value it does not list gives plain text.
	 */
	public int mode;

	/**
	 * Shows the text as a message with one button for each of the three commands. ScreenManager
	 * calls this on its own thread, so the dialog is posted to the UI thread.
	 */
	public final void showButtonDialog() {
		InputDialogRunnable runnable = new InputDialogRunnable(this, GameApp.instance);
		// Set before posting, so run builds the button version.
		runnable.buttons = true;
		GameApp.instance.runOnUiThread(runnable);
	}

	/** Shows the text box; posted to the UI thread like showButtonDialog. */
	public final void showInputDialog() {
		GameApp.instance.runOnUiThread(new InputDialogRunnable(this, GameApp.instance));
	}
}
