/*
 * Holds a single float reading in a one-element array that callers fill.
 */
package pl.calmetix.zwierzaki;

/**
 * One channel of a sensor reading.
 */
final class SensorData {
	final float[] values = new float[1];
}
