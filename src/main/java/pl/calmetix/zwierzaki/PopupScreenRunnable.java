/*
 * Shows a PopupScreen's title and text as an Android alert dialog built on the given GameApp, with
 * one positive button labelled by the app's okLabel and no listener of its own.
 */
package pl.calmetix.zwierzaki;

import android.app.AlertDialog;

/**
 * Builds and shows a PopupScreen's message; it must run on the UI thread.
 */
final class PopupScreenRunnable implements Runnable {

	private GameApp context;
	final PopupScreen item;

	PopupScreenRunnable(PopupScreen item, GameApp context) {
		this.item = item;
		this.context = context;
	}

	@Override
	public final void run() {
		// The OK button only closes the popup; the screen's items are not read.
		new AlertDialog.Builder(this.context).setTitle(item.title).setMessage(item.text)
				.setPositiveButton(this.context.okLabel, null).show();
	}
}
