package pl.calmetix.zwierzaki;

/**
 * Screen shown as a dialog with several input fields.
 */
public final class DialogItem extends FormScreen {
}
