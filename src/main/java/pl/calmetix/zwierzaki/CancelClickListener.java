/*
 * Handles the dialog's negative button: it clears the sender's confirmed flag and wakes the thread
 * waiting on that SmsSender, which then throws.
 */
package pl.calmetix.zwierzaki;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener{
	private ConfirmDialogTask owner;
	
	CancelClickListener(ConfirmDialogTask owner) {
		this.owner = owner;
	}
	public final void onClick(DialogInterface dialog, int which) {
		owner.owner.confirmed = false;
		synchronized (owner.owner) {
			owner.owner.notify();
		}
	}
}
