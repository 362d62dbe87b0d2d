/*
 * Lazily builds one accelerometer listener and keeps it only when the default sensor has the
 * accelerometer type and a test registration succeeds. register and unregister do nothing until
 * getInstance has stored that instance. Each sensor event copies the three axis values, with the
 * sign flipped, into the readings array. onSensorChanged and flush share the lock object that is
 * created alongside that array.
 */
package pl.calmetix.zwierzaki;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

// Monitors accelerometer state

public final class AccelerometerMonitor implements SensorEventListener,
		SensorHost {

	private static AccelerometerMonitor instance;
	private Object lock;

	private SensorManager sensorManager;
	private SensorData[] readings;
	private Sensor accelerometer;

	/**
	 * The constructor only looks up the service and the default sensor. lock and readings are
	 * filled in only by getInstance.
	 */
	protected AccelerometerMonitor() {
		sensorManager = (SensorManager) GameApp.instance
				.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public static void register() {
		if (instance != null) {
			instance.sensorManager.registerListener(instance,
					instance.accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public static void unregister() {
		if (instance != null) {
			instance.sensorManager.unregisterListener(instance);
		}
	}

	/**
	 * Returns null when no working accelerometer exists, and a later call tries again because
	 * instance stays null.
	 */
	public static AccelerometerMonitor getInstance() {
		if (instance == null) {
			AccelerometerMonitor am = new AccelerometerMonitor();
			if (am.accelerometer != null) {

				if (am.accelerometer.getType() == Sensor.TYPE_ACCELEROMETER) {

					am.lock = new Object();
					am.readings = new SensorData[] { new SensorData(),
							new SensorData(), new SensorData() };
					boolean ok = am.sensorManager.registerListener(am,
							am.accelerometer, SensorManager.SENSOR_DELAY_GAME);
					am.sensorManager.unregisterListener(am); // the registration
																// above only
																// checks that the
																// sensor works

					if (ok) {
						instance = am;
					}
				}
			}
		}
		return instance;
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public final void onSensorChanged(SensorEvent event) {
		for (int i = 0; i < 3; i++) {
			// Stores axis i, negated, in slot 0 of readings[i]; for example, x = 2.0 becomes -2.0
			// in readings[0].
			readings[i].values[0] = -event.values[i];
		}
		synchronized (lock) {
		}
	}

	@Override
	public final void flush() {
		synchronized (lock) {
		}
	}

}
