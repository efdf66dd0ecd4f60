/*
 * Unchecked exception for storage failures, built with a message and optionally the underlying
 * cause.
 */
package net.quaritor.mobicontrol.storage;

public class StorageRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public StorageRuntimeException(String message) {
        super(message);
    }

    public StorageRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
