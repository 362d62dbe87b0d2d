package pl.calmetix.zwierzaki;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.RadioGroup;

import java.util.Date;

final class DateDialogOkListener implements DialogInterface.OnClickListener {
	
	private DateDialogRunnable parent;
	private DateItem dateItem;
	private DatePicker picker;
	private SelectionItem selectionItem;
	private RadioGroup group;

	DateDialogOkListener(DateDialogRunnable parent, DateItem dateItem,
			DatePicker picker, SelectionItem selectionItem,
			RadioGroup radioGroup) {
		this.parent = parent;
		this.dateItem = dateItem;
		this.picker = picker;
		this.selectionItem = selectionItem;
		group = radioGroup;
	}

	@Override
	public final void onClick(DialogInterface dialog, int i) {
		// Date takes years since 1900 and a zero-based month, matching DatePicker. For example,
		// 2024 becomes 124. The time is local midnight.
		dateItem.date = new Date(picker.getYear() - 1900, picker.getMonth(),
				picker.getDayOfMonth());
		// This is -1 when no button is checked.
		selectionItem.selectedId = group.getCheckedRadioButtonId();
		// Both values are stored before the default action fires, so the listener sees them.
		parent.item.fireDefault();
	}
}
