/*
 * Handles the only accept button shown for free numbers: it sets the sender's confirmed flag and
 * notifies the thread blocked in SmsSender.send, so sending proceeds.
 */
package pl.calmetix.zwierzaki;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener{
	private ConfirmDialogTask owner;
	
	PositiveClickListener(ConfirmDialogTask owner) {
		this.owner = owner;
	}
	public final void onClick(DialogInterface dialog, int which) {
		owner.owner.confirmed = true;
		synchronized (owner.owner) {
			owner.owner.notify();
		}
	}
	
}
