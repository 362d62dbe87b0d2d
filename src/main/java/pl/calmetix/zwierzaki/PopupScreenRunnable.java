package pl.calmetix.zwierzaki;

import android.app.AlertDialog;

/**
 * Builds and shows a PopupScreen's message; it must run on the UI thread.
 */
final class PopupScreenRunnable implements Runnable {

	private GameApp context;
	final PopupScreen item;

	PopupScreenRunnable(PopupScreen item2, GameApp context2) {
		item = item2;
		context = context2;
	}

	@Override
	public final void run() {
		// The OK button only closes the popup; the screen's items are not read.
		new AlertDialog.Builder(this.context).setTitle(item.title).setMessage(item.text)
				.setPositiveButton(this.context.okLabel, null).show();
	}
}
