/*
 * Builds and shows the SMS confirmation dialog on the UI thread while the sending thread waits on
 * the SmsSender. Free numbers get a single accept button; paid numbers get one accept that also
 * sets dontAskAgain and one accept for this message only.
 */
package pl.calmetix.zwierzaki;

import android.app.AlertDialog;

final class ConfirmDialogTask implements Runnable {
	private GameApp app;
	private String text;
	private boolean free;
	final SmsSender owner;

	ConfirmDialogTask(SmsSender owner, GameApp app, String text, boolean free) {
		this.owner = owner;
		this.app = app;
		this.text = text;
		this.free = free;
	}

	public final void run() {
		// setCancelable(false) means the dialog can only be closed by a button, so some listener
		// always notifies the waiting sender.
		AlertDialog.Builder dialog = new AlertDialog.Builder(app)
				.setCancelable(false).setTitle(app.appName)
				.setMessage(this.text);
		dialog.setNegativeButton(this.app.negativeLabel, new CancelClickListener(this));
		if (this.free) {
			dialog.setPositiveButton(this.app.positiveLabel, new PositiveClickListener(this));
		} else {
			dialog.setPositiveButton(this.app.neutralLabel, new ConfirmOkClickListener(this))
					.setNeutralButton(this.app.positiveLabel, new NeutralClickListener(this));
		}
		dialog.show();
	}
}
