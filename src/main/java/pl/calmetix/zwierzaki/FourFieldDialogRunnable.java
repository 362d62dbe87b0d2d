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
 * Builds and shows a dialog with four text fields and one choice; it must run on the UI thread.
 */
final class FourFieldDialogRunnable implements Runnable {

    private GameApp context;
    final DialogItem item;

    FourFieldDialogRunnable(DialogItem dialogItem, GameApp context) {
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

        TextItem[] textItems = new TextItem[4];
        EditText[] editTexts = new EditText[4];
        TextView[] labels = new TextView[4];

        // Each label goes directly above its field. textItems and editTexts share indexes, which
        // the OK listener relies on.
        for (int i = 0; i < 4; i++) {
            textItems[i] = (TextItem) item.fields.get(i);
            editTexts[i] = new EditText(this.context);
            editTexts[i].setText(textItems[i].text);
            labels[i] = new TextView(this.context);
            labels[i].setText(textItems[i].label);
            labels[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            contentLayout.addView(labels[i]);
            contentLayout.addView(editTexts[i]);
        }

        SelectionItem selectionItem = (SelectionItem) item.fields.get(4);
        RadioGroup radioGroup = new RadioGroup(this.context);
        radioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < selectionItem.options.length; i++) {
            RadioButton radioButton = new RadioButton(this.context);
            // The id equals the index, so the selection read back on OK is the option index.
            radioButton.setId(i);
            radioButton.setText(selectionItem.options[i]);
            radioGroup.addView(radioButton, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        radioGroup.check(selectionItem.selectedId);
        contentLayout.addView(radioGroup);

        // Not cancelable, so only the buttons close the dialog.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.context).setCancelable(false).setTitle(item.title)
                .setView(scrollView);
        alertBuilder.setPositiveButton(this.context.okLabel, new FourFieldDialogOkListener(this, textItems, editTexts, selectionItem, radioGroup));
        // The cancel button is added only when a type-3 item exists to be reported.
        if (item.findItemByType(3) != null)  alertBuilder.setNegativeButton(this.context.cancelLabel, new FourFieldDialogCancelListener(this));
        alertBuilder.show();
    }
}
