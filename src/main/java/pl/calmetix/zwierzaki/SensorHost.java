/*
 * Lets callers ask any implementing sensor to flush its pending readings.
 */
package pl.calmetix.zwierzaki;

/**
 * A sensor whose readings can be flushed.
 */
interface SensorHost {
	void flush();
}
