/*
 * Handles the dialog's OK button. It copies each EditText's text into the TextItem at the same
 * index and the checked radio button's id into the selection item, then fires the parent item's
 * default action.
 */
package pl.calmetix.zwierzaki;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;

final class FourFieldDialogOkListener implements DialogInterface.OnClickListener {
	
	private FourFieldDialogRunnable parent;
	private TextItem[] fields;
	private EditText[] texts;
	private SelectionItem selectionItem;
	private RadioGroup group;

	/**
	 * textItems and editTexts are parallel arrays, and editTexts must be at least as long as
	 * textItems; a radio group with nothing checked gives -1 as the selection.
	 */
	FourFieldDialogOkListener(FourFieldDialogRunnable fourfieldParent,
			TextItem[] textItems, EditText[] editTexts, SelectionItem selectionItem, RadioGroup radioGroup) {
		parent = fourfieldParent;
		fields = textItems;
		texts = editTexts;
		this.selectionItem = selectionItem;
		group = radioGroup;
	}

	@Override
	public final void onClick(DialogInterface dialog, int i) {
		// All fields are copied back before the default fires, so the listener sees the edited
		// text and the selection together.
		for (int index = 0; index < fields.length; index++) {
			fields[index].text = texts[index].getText().toString();
		}
		selectionItem.selectedId = group.getCheckedRadioButtonId();
		parent.item.fireDefault();
	}
}
