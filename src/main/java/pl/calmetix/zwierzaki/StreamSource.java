package pl.calmetix.zwierzaki;

import java.io.DataInputStream;

/**
 * Provides data streams.
 */
public interface StreamSource extends Callback {

	/**
	 * Opens the data stream.
	 */
	DataInputStream openStream();
}
