package pl.calmetix.zwierzaki;

/**
 * Interface for providing access to the status code of responses
 */
public interface StatusResponse extends ResponseReader {
    
    /**
     * Gets the status code.
     * 
     * @return The HTTP status code
     */
    int getStatusCode();
}
