/*
 * Handles the four-field dialog's cancel button by passing to the parent item's result listener
 * the item that findItemByType finds for type 3.
 */
package pl.calmetix.zwierzaki;

import android.content.DialogInterface;

final class FourFieldDialogCancelListener implements DialogInterface.OnClickListener {
	
	private FourFieldDialogRunnable parent;

	FourFieldDialogCancelListener(FourFieldDialogRunnable fourfieldParent) {
		parent = fourfieldParent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int i) {
		// Typed text is discarded; only the type-3 item is reported.
		parent.item.listener
				.onResult(parent.item.findItemByType(3));
	}
}
