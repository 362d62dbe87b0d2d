package pl.calmetix.zwierzaki;

/**
 * The game's canvas and frame loop.
 */
public class GameLoop {
	/** The last error caught where the game goes on without it, or the SMS confirmation waiting for an answer. */
	public static Object lastError;
}
