package pl.calmetix.zwierzaki;

import android.content.DialogInterface;

final class TwoFieldDialogCancelListener implements DialogInterface.OnClickListener {
	
	private TwoFieldDialogRunnable parent;

	TwoFieldDialogCancelListener(TwoFieldDialogRunnable twofieldParent) {
		parent = twofieldParent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int i) {
		// Typed text is discarded; only the type-3 item is reported.
		parent.item.listener
				.onResult(parent.item.findItemByType(3));
	}
}
