/*
 * Checked exception type that only forwards a message, a cause, or both to the matching Exception
 * constructors.
 */
package net.quaritor.mobicontrol.security;

public class ClientCertificateException extends Exception {
    public ClientCertificateException(final String detailMessage) {
        super(detailMessage);
    }

    public ClientCertificateException(final Throwable throwable) {
        super(throwable);
    }

    public ClientCertificateException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
