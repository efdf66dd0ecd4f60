/*
 * The exception raised when reading or processing certificate material fails, carrying a message
 * and, optionally, the underlying cause.
 */
package net.quaritor.mobicontrol.cert;

import net.quaritor.mobicontrol.MobiControlException;

public class CertificateProcessingException extends MobiControlException {
    public CertificateProcessingException(String message) {
        super(message);
    }

    public CertificateProcessingException(String message, Throwable t) {
        super(message, t);
    }
}
