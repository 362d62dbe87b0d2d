package pl.calmetix.zwierzaki;

import java.io.IOException;

/**
 * Exception for failed network I/O operations.
 */
public final class NetworkException extends IOException {
}
