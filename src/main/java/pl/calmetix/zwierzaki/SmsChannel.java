/*
 * Defines SMS sending: build a payload by type, send it, and receive the user's menu choice as a
 * numeric code.
 */
package pl.calmetix.zwierzaki;

public interface SmsChannel extends Callback {
	SmsPayload createPayload(String type);
	
	void send(SmsPayload payload);
	
	void onResult(int errorCode);
}
