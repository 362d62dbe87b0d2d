/*
 * Handles the paid-number accept button: it confirms, sets the static dontAskAgain so later paid
 * sends skip the dialog, and wakes the waiting sender.
 */
package pl.calmetix.zwierzaki;

import android.content.DialogInterface;

final class ConfirmOkClickListener  implements DialogInterface.OnClickListener{
	private ConfirmDialogTask owner;
	
	ConfirmOkClickListener(ConfirmDialogTask owner) {
		this.owner = owner;
	}
	public final void onClick(DialogInterface dialog, int which) {
		owner.owner.confirmed = true;
		SmsSender.dontAskAgain = true;
		synchronized (owner.owner) {
			owner.owner.notify();
		}
	}
	
}
