/*
 * A plain holder for the message body that SmsSender.send hands to the system SMS manager.
 */
package pl.calmetix.zwierzaki;

public final class TextSmsPayload implements SmsPayload {
	public String text;
}
