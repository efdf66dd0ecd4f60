/*
 * Builds an SSL socket factory for a host under a given trust strategy. It gets an SSL context
 * from SslContextFactory and takes that context's socket factory. Any exception is logged and
 * turned into an absent Optional instead of being thrown. BasicSynchronousHttpClientProvider then
 * builds a client without the HTTPS handler.
 */
package net.quaritor.mobicontrol.http;

import com.google.common.base.Optional;

import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

import net.quaritor.ssl.SslContextFactory;
import net.quaritor.ssl.TrustManagerStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SslFactoryProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(SslFactoryProvider.class);
    /**
     * Used to add information to http request, aids in debugging
     */
    protected static final String HEADER_X_REQUEST_ID = "X-Request-ID";

    private final SslContextFactory sslContextFactory;

    @Inject
    SslFactoryProvider(final SslContextFactory factory) {
        sslContextFactory = factory;
    }

    public Optional<SSLSocketFactory> getSslContextFactory(
            final String host, final TrustManagerStrategy trustManagerStrategy) {
        Optional<SSLSocketFactory> socketFactory;

        try {
            socketFactory = Optional.of(sslContextFactory.getContext(host, trustManagerStrategy).getSocketFactory());
        } catch (final Exception exception) {
            LOGGER.error("Failed to create secure HTTP client", exception);
            socketFactory = Optional.absent();
        }

        return socketFactory;
    }
}
