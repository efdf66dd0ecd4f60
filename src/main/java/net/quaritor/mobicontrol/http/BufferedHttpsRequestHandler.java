package net.quaritor.mobicontrol.http;

import com.google.common.base.Optional;
import com.turbomanage.httpclient.HttpRequestException;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

import net.quaritor.comm.communication.https.BaseHttpsRequestHandler;
import net.quaritor.comm.communication.net.proxy.ProxyManager;

/**
 * HTTPS request handler that writes the request body through a buffered output stream
 * and rethrows SSL handshake failures.
 */
class BufferedHttpsRequestHandler extends BaseHttpsRequestHandler {
    /**
     * The SSL factory Optional is passed unchanged to the base handler.
     */
    BufferedHttpsRequestHandler(final Optional<SSLSocketFactory> sslSocketFactory, final ProxyManager proxyManager) {
        super(sslSocketFactory, proxyManager);
    }

    @Override
    public OutputStream openOutput(final HttpURLConnection urlConnection) throws IOException {
        // Send the request body in chunks with the default chunk size, so no content-length is set up front
        urlConnection.setChunkedStreamingMode(0);

        // Wraps the stream so small writes are gathered before they reach the connection.
        return new BufferedOutputStream(super.openOutput(urlConnection));
    }

    @Override
    public boolean onError(final HttpRequestException e) throws HttpRequestException {
        // Handshake failures propagate to the caller instead of going through the base class error
        // handling.
        if (e.getCause() instanceof SSLHandshakeException) {
            throw e;
        }

        return super.onError(e);
    }
}
