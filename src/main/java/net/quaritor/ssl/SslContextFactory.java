package net.quaritor.ssl;

import javax.net.ssl.SSLContext;

/**
 * Builds the SSL contexts of the agent's HTTPS connections.
 */
public interface SslContextFactory {
    SSLContext getContext(String server, TrustManagerStrategy strategy) throws SslContextFactoryException;

    class SslContextFactoryException extends Exception {
        public SslContextFactoryException(final Throwable cause) {
            super(cause);
        }
    }
}
