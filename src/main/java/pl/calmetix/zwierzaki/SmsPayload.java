/*
 * A marker interface for message payloads; TextSmsPayload is its one shown implementation.
 */
package pl.calmetix.zwierzaki;

public interface SmsPayload {
}
