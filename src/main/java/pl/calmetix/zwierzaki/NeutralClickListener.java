/*
 * Handles the paid-number accept-once button: it sets confirmed and wakes the waiting sender but
 * leaves dontAskAgain unchanged, so the next paid send asks again.
 */
package pl.calmetix.zwierzaki;

import android.content.DialogInterface;

final class NeutralClickListener  implements DialogInterface.OnClickListener{
	private ConfirmDialogTask owner;
	
	NeutralClickListener(ConfirmDialogTask owner) {
		this.owner = owner;
	}
	public final void onClick(DialogInterface dialog, int which) {
		owner.owner.confirmed = true;
		synchronized (owner.owner) {
			owner.owner.notify();
		}
	}
	
}
