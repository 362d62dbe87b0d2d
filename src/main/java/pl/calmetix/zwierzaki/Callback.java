package pl.calmetix.zwierzaki;

/**
 * A connection that can be closed.
 */
public interface Callback {
	
	/**
	 * Closes the connection. Implementations may do nothing; HttpGetResponse releases its
	 * connection.
	 */
	void close();
}
