package pl.calmetix.zwierzaki;

/**
 * Simple callback interface.
 */
public interface Callback {
	
	/**
	 * Takes no arguments and returns nothing. Implementations may do nothing; HttpGetResponse
	 * releases its connection.
	 */
	void execute();
}
