/*
 * Builds synchronous HTTP clients for a host. Every public method ends in the String-based
 * getSynchronousClientWithBaseUrl. That method asks SslFactoryProvider for an SSL socket factory.
 * When a factory is returned, the client sends requests through BufferedHttpsRequestHandler with
 * the proxy manager. When none is returned, it falls back to a plain BasicHttpClient. Each client
 * gets its own random X-Request-ID header.
 */
package net.quaritor.mobicontrol.http;

import com.google.common.base.Optional;
import com.turbomanage.httpclient.AbstractHttpClient;
import com.turbomanage.httpclient.BasicHttpClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

import net.quaritor.comm.communication.net.proxy.ProxyManager;
import net.quaritor.ssl.TrustManagerStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The basic implementation of the SyncHttpClientProvider that can be used in some of the simple cases to avoid code duplication.
 */
public class BasicSynchronousHttpClientProvider implements SynchronousHttpClientProvider {

    private static final String BASE_URL_CLOSING_SLASH = "/";
    private static final Logger LOGGER = LoggerFactory.getLogger(BasicSynchronousHttpClientProvider.class);

    protected final ProxyManager proxyManager;
    protected final SslFactoryProvider sslFactoryProvider;

    @Inject
    protected BasicSynchronousHttpClientProvider(final SslFactoryProvider sslFactoryProvider, final ProxyManager proxyManager) {
        this.proxyManager = proxyManager;
        this.sslFactoryProvider = sslFactoryProvider;
    }

    @Override
    public AbstractHttpClient getSynchronousClient(final String host, final TrustManagerStrategy trustManagerStrategy) {
        // An empty base URL makes the caller supply full request paths.
        return getSynchronousClientWithBaseUrl("", host, trustManagerStrategy);
    }

    @Override
    public AbstractHttpClient getSynchronousClientWithBaseUrl(final URL url, TrustManagerStrategy trustManagerStrategy) {
        String serverUrl = url.toString();

        // Make sure relative URLs are resolved correctly, instead of to the application context.
        try {
            // Resolving "/" against the URL keeps its scheme, host and port and replaces the path
            // with "/", so a URL with path /a/b becomes the server root.
            final URL baseUrl = new URL(url, BASE_URL_CLOSING_SLASH);
            serverUrl = baseUrl.toString();
        } catch (final MalformedURLException e) {
            // On failure serverUrl keeps the full original URL string, so a client is still built.
            LOGGER.error("Malformed url exception.", e);
        }

        return getSynchronousClientWithBaseUrl(serverUrl, url.getHost(), trustManagerStrategy);
    }

    @Override
    public AbstractHttpClient getSynchronousClientWithBaseUrl(final String baseUrl, final String host, final TrustManagerStrategy trustManagerStrategy) {

        final Optional<SSLSocketFactory> sslSocketFactory = sslFactoryProvider.getSslContextFactory(host, trustManagerStrategy);

        final AbstractHttpClient result;

        if (sslSocketFactory.isPresent()) {
            result = new BasicHttpClient(baseUrl, new BufferedHttpsRequestHandler(sslSocketFactory, proxyManager));
        } else {
            result = new BasicHttpClient(baseUrl);
        }
        // A new UUID is generated per client, not per request, so all requests from one client
        // share the same ID.
        result.addHeader(SslFactoryProvider.HEADER_X_REQUEST_ID, UUID.randomUUID().toString());

        return result;
    }
}
