package pl.calmetix.zwierzaki;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Vector;

/**
 * Builds and shows a dialog with two text fields and one choice; it must run on the UI thread.
 */
final class TwoFieldDialogRunnable implements Runnable {
	
	private GameApp context;
	final DialogItem item;

	TwoFieldDialogRunnable(DialogItem dialogItem, GameApp context) {
		item = dialogItem;
		this.context = context;
	}

	@Override
	public final void run() {
		ScrollView scrollView = new ScrollView(this.context);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout contentLayout = new LinearLayout(this.context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		scrollView.addView(contentLayout);

		TextItem[] textItems = new TextItem[2];
		EditText[] editTexts = new EditText[2];
		TextView[] labels = new TextView[2];

		// Each label is added directly above its field, keeping the vertical order label, field,
		// label, field.
		for (int i = 0; i < 2; i++) {
			textItems[i] = (TextItem) item.fields.get(i);
			editTexts[i] = new EditText(this.context);
			editTexts[i].setText(textItems[i].text);
			labels[i] = new TextView(this.context);
			labels[i].setText(textItems[i].label);
			labels[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			contentLayout.addView(labels[i]);
			contentLayout.addView(editTexts[i]);
		}

		SelectionItem selectionItem = (SelectionItem) item.fields.get(2);
		RadioGroup radioGroup = new RadioGroup(this.context);
		radioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		for (int i = 0; i < selectionItem.options.length; i++) {
			RadioButton radioButton = new RadioButton(this.context);
			// The id equals the index, so the checked id read back on OK is the option index.
			radioButton.setId(i);
			radioButton.setText(selectionItem.options[i]);
			radioGroup.addView(radioButton, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		radioGroup.check(selectionItem.selectedId);
		contentLayout.addView(radioGroup);

		// Not cancelable, so the dialog closes only through its buttons.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.context)
				.setCancelable(false).setTitle(item.title)
				.setView(scrollView);
		alertBuilder.setPositiveButton(this.context.okLabel,
				new TwoFieldDialogOkListener(this, textItems, editTexts,
						selectionItem, radioGroup));
		// A cancel button is offered only when a type-3 item exists for it to report.
		if (item.findItemByType(3) != null) {
			alertBuilder.setNegativeButton(this.context.cancelLabel,
					new TwoFieldDialogCancelListener(this));
		}
		alertBuilder.show();
	}
}
