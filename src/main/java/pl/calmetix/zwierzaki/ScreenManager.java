package pl.calmetix.zwierzaki;

import android.content.Context;
import android.os.Vibrator;

import java.util.Vector;

/**
 * Manages game screen navigation.
 */
public final class ScreenManager {
    
    /** The current active screen. */
    public Screen current;
    
    /** Singleton instance of the screen manager. */
    public static ScreenManager instance;
    
    /**
     * Vibrates the device for the specified duration.
     * 
     * @param duration Vibration duration in milliseconds
     * @return always true
     */
    public static boolean vibrate(int duration) {
        ((Vibrator) GameApp.instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(duration);
        // The result carries no information; this is true in all cases.
        return true;
    }
    
    /**
     * Sets the current screen and initializes it.
     * Handles screen transitions and triggers appropriate lifecycle events.
     * 
     * @param screen The screen to set as current
     */
    public final void setScreen(Screen screen) {
        // If screen is already current, just refresh it
        if (current == screen) {
            // Setting the already current screen calls onEnter again but skips onLeave and any
            // dialog display.
            if (current instanceof DefaultScreen) {
                ((DefaultScreen) current).onEnter();
            }
            return;
        }
        // Leave the old screen if it exists
        if (current != null && current instanceof DefaultScreen) {
            ((DefaultScreen)current).onLeave();
        }
        // Set current screen and initialize it
        current = screen;
        // onEnter runs before any dialog is queued, so the screen's state is ready when the dialog
        // reads it.
        if (current instanceof DefaultScreen) {
            ((DefaultScreen)current).onEnter();
        }
        // Show input dialog if needed
        if (current instanceof InputDialog) {
            InputDialog inputDialog = (InputDialog)current;
            // Only modes 0, 2, 5, 0x10000 and 3 show a dialog. A screen in any other mode becomes
            // current with nothing shown.
            switch (inputDialog.mode) {
                case 0:
                case 2:
                case 5:
                case 0x10000:
                    GameApp app = GameApp.instance;
                    // Views must be created on the UI thread, so building the dialog is posted
                    // rather than done here.
                    app.runOnUiThread(new InputDialogRunnable(inputDialog, app));
                    break;
                case 3:
                    // Items of types 4, 3, 4 get the button dialog
                    if (inputDialog.items.size() == 3 && ((MenuItem)inputDialog.items.elementAt(0)).type == 4 &&
                        ((MenuItem)inputDialog.items.elementAt(1)).type == 3 && ((MenuItem)inputDialog.items.elementAt(2)).type == 4) {
                        // Only exactly three items typed 4, 3, 4 in that order get the button
                        // dialog. Any other mix falls back to the input dialog.
                        inputDialog.showButtonDialog();
                    } else {
                        inputDialog.showInputDialog();
                    }
                    break;
            }
            // Show dialog matching the field types
        } else if (current instanceof DialogItem) {
            DialogItem dialogItem = (DialogItem)current;
            // Check for different field combinations
            if (dialogItem.fields.size() == 2 && dialogItem.fields.get(0) instanceof DateItem &&
                dialogItem.fields.get(1) instanceof SelectionItem) {
                // Date picker with selection
                GameApp app = GameApp.instance;
                app.runOnUiThread(new DateDialogRunnable(dialogItem, app));
            } else if (dialogItem.fields.size() == 5 && dialogItem.fields.get(0) instanceof TextItem &&
                       dialogItem.fields.get(1) instanceof TextItem && dialogItem.fields.get(2) instanceof TextItem &&
                       dialogItem.fields.get(3) instanceof TextItem && dialogItem.fields.get(4) instanceof SelectionItem) {
                // Four text fields with selection
                GameApp app = GameApp.instance;
                app.runOnUiThread(new FourFieldDialogRunnable(dialogItem, app));
            } else if (dialogItem.fields.size() == 3 && dialogItem.fields.get(0) instanceof TextItem &&
                       dialogItem.fields.get(1) instanceof TextItem && dialogItem.fields.get(2) instanceof SelectionItem) {
                // Two text fields with selection
                GameApp app = GameApp.instance;
                app.runOnUiThread(new TwoFieldDialogRunnable(dialogItem, app));
            }
        } else if (current instanceof PopupScreen) {
            PopupScreen popupScreen = (PopupScreen)current;
            GameApp app = GameApp.instance;
            // Popups are also built on the UI thread, with no check of their items.
            app.runOnUiThread(new PopupScreenRunnable(popupScreen, app));
        }
    }
}
