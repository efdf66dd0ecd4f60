// Stand-in for the newer basic HTTP client (com.turbomanage.httpclient) that is not served here; only what the tree uses.
package com.turbomanage.httpclient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plain connections, and failed requests logged and answered with a null response.
 */
public class BasicRequestHandler implements RequestHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(BasicRequestHandler.class);

    @Override
    public HttpURLConnection openConnection(final String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    @Override
    public OutputStream openOutput(final HttpURLConnection urlConnection) throws IOException {
        return urlConnection.getOutputStream();
    }

    @Override
    public boolean onError(final HttpRequestException e) throws HttpRequestException {
        LOGGER.error("HTTP request failed", e);
        return true;
    }
}
