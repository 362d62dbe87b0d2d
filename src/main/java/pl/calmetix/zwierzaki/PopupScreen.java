package pl.calmetix.zwierzaki;

/**
 * Screen shown as a message, as a J2ME Alert.
 */
public class PopupScreen extends Screen {

	/** Title of the popup */
	public String title;

	/** The message shown */
	public String text;
}
