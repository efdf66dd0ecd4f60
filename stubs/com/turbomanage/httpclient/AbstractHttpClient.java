// Stand-in for the newer basic HTTP client (com.turbomanage.httpclient) that is not served here; only what the tree uses.
package com.turbomanage.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Synchronous requests over {@link HttpURLConnection}: the path is appended to the base URL, the client's headers go
 * with every request, and the whole response (or error) body is read before the connection is closed. Any status is
 * returned as a response; failures before a response is read go to the request handler's onError.
 */
public abstract class AbstractHttpClient {
    private static final int DEFAULT_CONNECTION_TIMEOUT = 2000;
    private static final int DEFAULT_READ_TIMEOUT = 8000;
    private static final int FIRST_ERROR_STATUS = 400;
    private static final int BUFFER_SIZE = 4096;

    private final String baseUrl;
    private final RequestHandler requestHandler;
    private final Map<String, String> requestHeaders = new LinkedHashMap<>();
    private int connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;

    protected AbstractHttpClient(final String baseUrl, final RequestHandler requestHandler) {
        this.baseUrl = baseUrl;
        this.requestHandler = requestHandler;
    }

    /** Adds a header sent with every request of this client; a second value for the same name replaces the first. */
    public void addHeader(final String name, final String value) {
        requestHeaders.put(name, value);
    }

    /** Connection timeout in milliseconds. */
    public void setConnectionTimeout(final int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    /** GET; params (may be null) are URL-encoded into the query string. */
    public HttpResponse get(final String path, final Map<String, String> params) throws HttpRequestException {
        return execute("GET", path + toQuery(path, params), null, null);
    }

    public HttpResponse post(final String path, final String contentType, final byte[] data) throws HttpRequestException {
        return execute("POST", path, contentType, data);
    }

    private HttpResponse execute(final String method, final String path, final String contentType, final byte[] data)
        throws HttpRequestException {
        HttpURLConnection connection = null;
        try {
            connection = requestHandler.openConnection(baseUrl + path);
            connection.setRequestMethod(method);
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(DEFAULT_READ_TIMEOUT);
            for (final Map.Entry<String, String> header : requestHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (data != null) {
                connection.setDoOutput(true);
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                try (OutputStream out = requestHandler.openOutput(connection)) {
                    out.write(data);
                }
            }
            return readResponse(connection);
        } catch (final IOException e) {
            final HttpRequestException error = new HttpRequestException(e);
            if (requestHandler.onError(error)) {
                return null;
            }
            throw error;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpResponse readResponse(final HttpURLConnection connection) throws IOException {
        final int status = connection.getResponseCode();
        final InputStream in = status >= FIRST_ERROR_STATUS ? connection.getErrorStream() : connection.getInputStream();
        return new HttpResponse(status, connection.getResponseMessage(), connection.getHeaderFields(), readFully(in));
    }

    private static byte[] readFully(final InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    private static String toQuery(final String path, final Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        final StringBuilder query = new StringBuilder(path.contains("?") ? "&" : "?");
        for (final Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 1) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        }
        return query.toString();
    }
}
