package net.quaritor.ssl;

/**
 * Checked failure to build an SSL context; it only wraps the cause.
 */
public class SslContextFactoryException extends Exception {

    public SslContextFactoryException(final Throwable cause) {
        super(cause);
    }
}
