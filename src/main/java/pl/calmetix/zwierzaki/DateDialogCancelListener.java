package pl.calmetix.zwierzaki;

import android.content.DialogInterface;

final class DateDialogCancelListener implements DialogInterface.OnClickListener {
	
	private DateDialogRunnable parent;

	DateDialogCancelListener(DateDialogRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int i) {
		// Reports the type-3 item. The button exists only when that item does, so it is not null
		// here.
		parent.item.listener
				.onResult(parent.item.findItemByType(3));
	}
}
