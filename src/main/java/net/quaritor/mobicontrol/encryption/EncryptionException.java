/*
 * Checked exception thrown by the abstract pre-processing and doEncryptionCommon encryption steps.
 */
package net.quaritor.mobicontrol.encryption;

public class EncryptionException extends Exception {

    public EncryptionException(String message) {
        super(message);
    }

    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }

    public EncryptionException(Throwable cause) {
        super(cause);
    }
}
