package pl.calmetix.zwierzaki;

/** 
 * Provides the content length of the response.
 */
public interface ResponseReader extends ResponseSource {

	/**
	 * Returns the content length of the response.
	 * @return The length in bytes or -1 if unknown
	 */
	long getContentLength();
}
