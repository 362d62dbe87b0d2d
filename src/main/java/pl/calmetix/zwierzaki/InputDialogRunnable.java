/*
 * run builds a non-cancellable AlertDialog from an InputDialog: either a message with three
 * command buttons, or an EditText with OK and possibly cancel. This same object answers every
 * button in onClick. The EditText made in run is kept so that onClick can read it.
 */
package pl.calmetix.zwierzaki;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/**
 * Builds and shows an InputDialog, as a text box or as the buttons of its three commands, and
 * reports the answer to its listener; it must run on the UI thread.
 */
final class InputDialogRunnable implements Runnable, DialogInterface.OnClickListener {

	private GameApp context;
	final InputDialog item;
	/** Set for the button dialog: the text with one button for each command. */
	boolean buttons;
	/**
	 * Created only in text mode, and onClick reads it only in that mode.
	 */
	private EditText editText;

	InputDialogRunnable(InputDialog item, GameApp context) {
		this.item = item;
		this.context = context;
	}

	@Override
	public final void run() {
		// Not cancellable, so back or a touch outside cannot close the dialog, and every close
		// goes through onClick.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.context)
				.setCancelable(false).setTitle(item.title);
		if (buttons) {
			// The item needs at least three commands, each a MenuItem. Their labels become the
			// positive, negative and neutral buttons in that order.
			alertBuilder.setMessage(item.text)
					.setPositiveButton(((MenuItem) item.items.get(0)).label, this)
					.setNegativeButton(((MenuItem) item.items.get(1)).label, this)
					.setNeutralButton(((MenuItem) item.items.get(2)).label, this);
		} else {
			editText = new EditText(this.context);
			editText.setInputType(inputType(item.mode));
			// The current text is the starting value that the user edits.
			editText.setText(item.text);
			alertBuilder.setView(editText).setPositiveButton(this.context.okLabel, this);
			// As in the form dialogs, cancel is offered only when a type-3 item exists to report.
			if (item.findItemByType(3) != null) {
				alertBuilder.setNegativeButton(this.context.cancelLabel, this);
			}
		}
		alertBuilder.show();
	}

	private static int inputType(int mode) {
		switch (mode) {
		case 2:
			// Numeric mode also allows a minus sign.
			return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
		case 3:
			return InputType.TYPE_CLASS_PHONE;
		case 5:
			// Decimal mode adds the decimal point to signed numbers.
			return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		case 0x10000:
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		default:
			// Mode 0 and any unlisted value give plain text.
			return InputType.TYPE_CLASS_TEXT;
		}
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (buttons) {
			// The positive, negative and neutral buttons (-1, -2, -3) report commands 0, 1 and 2.
			item.listener.onResult((MenuItem) item.items.get(-1 - which));
		} else if (which == DialogInterface.BUTTON_POSITIVE) {
			// The text is stored before the default fires, so the listener sees it.
			item.text = editText.getText().toString();
			item.fireDefault();
		} else {
			// Only the cancel button reaches here, and that button exists only when
			// findItemByType(3) found an item.
			item.listener.onResult(item.findItemByType(3));
		}
	}
}
