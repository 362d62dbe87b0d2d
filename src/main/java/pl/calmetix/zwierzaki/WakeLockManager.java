package pl.calmetix.zwierzaki;

import android.content.Context;
import android.os.PowerManager;

/**
 * Manages the device wake lock that keeps the screen on.
 */
public final class WakeLockManager {
	
	/** Shared wake lock instance (static to maintain state) */
	private static PowerManager.WakeLock wakeLock;
	
	/**
	 * Updates the wake lock state.
	 * 
	 * @param value Positive to hold the lock (below 100 a dim screen, otherwise a bright one),
	 *              zero or negative to release it
	 */
	public static void updateWakeLock(int value) {
		if (value > 0) {
		
			// Create wake lock if it doesn't exist
			if (wakeLock == null) {
				// Flags are fixed when the lock is first created. Later calls with another value
				// reuse that lock and don't switch between dim and bright.
				int flags = (value < 100 ? PowerManager.SCREEN_DIM_WAKE_LOCK : PowerManager.SCREEN_BRIGHT_WAKE_LOCK)
				        | PowerManager.ON_AFTER_RELEASE;
				PowerManager powerManager = (PowerManager) GameApp.instance
				        .getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(flags, "");
			}
			// Handle pause state
			if (GameApp.instance.paused) {
				// Released in a loop so no hold remains, even if the lock was acquired more than
				// once. While paused, the lock is never left held.
				while (wakeLock.isHeld()) {
					wakeLock.release();
				}
			// Acquire if not yet held
			} else {
				if (wakeLock.isHeld()) {
					// Skipping a second acquire keeps at most one hold from this path.
					return;
				}
				wakeLock.acquire();
			}
		
		// Otherwise release the wake lock completely
		} else if (wakeLock != null) {
			while (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}
}
