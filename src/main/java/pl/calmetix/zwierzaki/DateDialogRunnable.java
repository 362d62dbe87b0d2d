package pl.calmetix.zwierzaki;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Vector;

/**
 * Builds and shows the date-plus-choice dialog for a DialogItem; it must run on the UI thread.
 */
final class DateDialogRunnable implements Runnable {

	private GameApp context;
	final DialogItem item;

	DateDialogRunnable(DialogItem item, GameApp context) {
		this.item = item;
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

		DateItem dateItem = (DateItem) item.fields.get(0);
		TextView headerText = new TextView(this.context);
		headerText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		headerText.setText(dateItem.label);
		headerText.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.addView(headerText);

		// Without a stored date, the picker starts at the current date.
		Calendar calendar = Calendar.getInstance();
		if (dateItem.date != null) {
			calendar.setTime(dateItem.date);
		}

		DatePicker datePicker = new DatePicker(this.context);
		datePicker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Calendar months are zero-based, which is what DatePicker expects.
		datePicker.updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		contentLayout.addView(datePicker);

		SelectionItem selectionItem = (SelectionItem) item.fields.get(1);
		TextView subHeaderText = new TextView(this.context);
		subHeaderText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		subHeaderText.setText(selectionItem.label);
		subHeaderText.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.addView(subHeaderText);

		RadioGroup radioGroup = new RadioGroup(this.context);
		radioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		for (int i = 0; i < selectionItem.options.length; i++) {
			RadioButton radioButton = new RadioButton(this.context);
			// Each button id equals its index, so getCheckedRadioButtonId later returns the option
			// index.
			radioButton.setId(i);
			radioButton.setText(selectionItem.options[i]);
			radioGroup.addView(radioButton, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// selectedId is used as a button id, so it must be an option index for a button to show as
		// checked.
		radioGroup.check(selectionItem.selectedId);
		contentLayout.addView(radioGroup);

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.context)
				.setCancelable(false).setTitle(item.title)
				.setView(scrollView);
		alertBuilder.setPositiveButton(this.context.okLabel,
				new DateDialogOkListener(this, dateItem, datePicker,
						selectionItem, radioGroup));
		// The cancel button appears only when the screen has a type-3 item, which is what its
		// listener reports.
		if (item.findItemByType(3) != null) {
			alertBuilder.setNegativeButton(this.context.cancelLabel,
					new DateDialogCancelListener(this));
		}
		alertBuilder.show();
	}
}
