/*
 * Lazily builds an SSLSocketFactory from a TLS SSLContext whose only trust manager is the one
 * passed in, and delegates every cipher suite query and socket creation to it. The context gets no
 * key managers, so sockets from this factory offer no client certificate of their own. If the
 * context cannot be built, the failure is logged at debug level and the platform default
 * HttpsURLConnection factory is used instead.
 */
package net.quaritor.mobicontrol.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of socket factory interface.
 * Provide the part of socket methods which access sslSocketFactory
 */
public class TLSSocketFactory extends SSLSocketFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(TLSSocketFactory.class);
    /**
     * Set once on first use inside the synchronized checkAndGetSSLSocketFactory and read only
     * there.
     */
    private SSLSocketFactory sslSocketFactory;
    private final X509TrustManager mobiControlTrustManager;

    public TLSSocketFactory(final X509TrustManager mobiControlTrustManager) {
        this.mobiControlTrustManager = mobiControlTrustManager;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return checkAndGetSSLSocketFactory().getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return checkAndGetSSLSocketFactory().getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(
            final Socket socket,
            final String host,
            final int port,
            final boolean autoClose) throws IOException {
        return checkAndGetSSLSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return checkAndGetSSLSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return checkAndGetSSLSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(
            final String host,
            final int port,
            final InetAddress localHost,
            final int localPort) throws IOException {
        return checkAndGetSSLSocketFactory().createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(
            final InetAddress host,
            final int port) throws IOException {
        return checkAndGetSSLSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(
            final InetAddress address,
            final int port,
            final InetAddress localAddress,
            final int localPort) throws IOException {
        return checkAndGetSSLSocketFactory().createSocket(address, port, localAddress, localPort);
    }

    private SSLSocketFactory getSSLSocketFactory() {
        SSLSocketFactory tempSslSocketFactory = null;

        try {
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // A new SecureRandom seeds each context; the trust manager alone decides which server
            // certificates are accepted.
            sslContext.init(null, new TrustManager[] { mobiControlTrustManager }, new SecureRandom());
            tempSslSocketFactory = sslContext.getSocketFactory();
        } catch (final NoSuchAlgorithmException e) {
            LOGGER.debug("No provider supports an implementation for the TLS protocol", e);
        } catch (final KeyManagementException e) {
            LOGGER.debug("Failed to initialize the SSL context", e);
        }

        // The fallback means callers never get null, but they then validate servers with the
        // platform's default trust, not with the supplied trust manager.
        return tempSslSocketFactory == null
                ? HttpsURLConnection.getDefaultSSLSocketFactory()
                : tempSslSocketFactory;
    }

    /**
     * Synchronized so concurrent first calls build the factory only once; whichever factory is
     * built, including the fallback, is cached and never rebuilt.
     */
    private synchronized SSLSocketFactory checkAndGetSSLSocketFactory() {
        if (sslSocketFactory == null) {
            sslSocketFactory = getSSLSocketFactory();
        }
        return sslSocketFactory;
    }
}
