/*
 * Opens HTTP and HTTPS connections for the basic request handler. Before each open it installs a
 * process-wide default ProxySelector built from the proxy settings that ProxyManager reports.
 * After that, it applies the injected SSL socket factory when one is present and the connection is
 * HTTPS. Stored settings take precedence over device settings. The selector that was installed
 * last is kept in a static field shared by every instance. This lets a later call that finds no
 * settings put back the selector that was the default when the class was loaded, but only if no
 * other code has replaced it in the meantime.
 */
package net.quaritor.comm.communication.https;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.turbomanage.httpclient.BasicRequestHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import net.quaritor.comm.communication.net.proxy.ProxyManager;
import net.quaritor.comm.communication.net.proxy.ProxySettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link com.turbomanage.httpclient.RequestHandler} that applies the configured SSL socket
 * factory and proxy settings to HTTP requests.
 */
public class BaseHttpsRequestHandler extends BasicRequestHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseHttpsRequestHandler.class);

    /**
     * Captured once, when the class is initialised, so a restore always goes back to this selector
     * rather than to whatever was the default just before the latest install.
     */
    private static final ProxySelector PREVIOUS_PROXY_SELECTOR = ProxySelector.getDefault();
    /**
     * Static and volatile, so every instance and thread sees the same record of which selector
     * this class installed last; null means none is currently considered installed.
     */
    private static volatile ProxySelector installedProxySelector;

    /**
     * When absent, connections keep the platform's default socket factory.
     */
    private final Optional<SSLSocketFactory> socketFactory;
    private final ProxyManager proxyManager;

    @Inject
    public BaseHttpsRequestHandler(Optional<SSLSocketFactory> socketFactory, ProxyManager proxyManager) {
        this.socketFactory = socketFactory;
        this.proxyManager = proxyManager;
    }

    @Override
    public HttpURLConnection openConnection(String url) throws IOException {
        // The default proxy selector is replaced before the URL is opened, so this request already
        // goes through it. When no settings are found, a selector installed by an earlier call
        // is replaced by the selector that was the default before.
        setUpProxyIfConfigured();

        if (socketFactory.isPresent()) {
            return openSecureConnection(url);
        }

        return getHttpURLConnection(url);
    }

    /**
     * URL.openConnection returns a URLConnection; the cast holds for http and https URLs, while a
     * URL with another scheme fails with ClassCastException.
     */
    private static HttpURLConnection getHttpURLConnection(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    private HttpURLConnection openSecureConnection(String url) throws IOException {
        HttpURLConnection result = getHttpURLConnection(url);
        // A plain http URL yields a connection that is not HttpsURLConnection, so the factory is
        // skipped and the connection is returned unchanged.
        if (result instanceof HttpsURLConnection) {
            ((HttpsURLConnection) result).setSSLSocketFactory(socketFactory.get());
        }
        return result;
    }

    private void setUpProxyIfConfigured() {
        final Optional<ProxySettings> proxySettings = getProxySettings();

        if (proxySettings.isPresent()) {
            final Proxy proxy = convertToProxy(proxySettings.get());

            // The selector closes over both the settings and the Proxy built from them, so every
            // lookup uses the values read at install time.
            final ProxySelector selector = new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    // The exclusion check runs on each lookup against the target host only, so an
                    // excluded host connects directly while every other host goes through the
                    // single configured proxy.
                    return Collections.singletonList(proxySettings.get().isExcluded(uri.getHost()) ? Proxy.NO_PROXY : proxy);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                    // With debug logging on, the failing URI is added to the error message;
                    // otherwise only the bare text is logged.
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.error("Connection to proxy server failed! URI: {}", uri);
                    } else {
                        LOGGER.error("Connection to proxy server failed!");
                    }
                }
            };
            ProxySelector.setDefault(selector);
            installedProxySelector = selector;
        } else if (installedProxySelector != null && ProxySelector.getDefault() == installedProxySelector) {
            ProxySelector.setDefault(PREVIOUS_PROXY_SELECTOR);
            installedProxySelector = null;
        }
    }

    private Optional<ProxySettings> getProxySettings() {
        // Guava's or(Optional) takes an already evaluated argument, so the device settings are
        // queried on every call even when stored settings are present and win.
        return proxyManager.getStorageProxySettings().or(proxyManager.getDeviceProxySettings());
    }

    private static Proxy convertToProxy(ProxySettings settings) {
        // The settings' type is mapped to java.net.Proxy.Type; java.net.Proxy rejects the DIRECT
        // type combined with a non-null address.
        return new Proxy(
                settings.getType().getType(),
                settings.getAddress());
    }
}
