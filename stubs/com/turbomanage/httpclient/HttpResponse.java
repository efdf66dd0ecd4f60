// Stand-in for the newer basic HTTP client (com.turbomanage.httpclient) that is not served here; only what the tree uses.
package com.turbomanage.httpclient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * A response as read in full from the connection. The body is the error body for failed statuses, and null when the
 * server sent none.
 */
public class HttpResponse {
    private static final int FIRST_SUCCESS_STATUS = 200;
    private static final int FIRST_REDIRECT_STATUS = 300;

    private final int status;
    private final String statusMessage;
    private final Map<String, List<String>> headers;
    private final byte[] body;

    HttpResponse(final int status, final String statusMessage, final Map<String, List<String>> headers, final byte[] body) {
        this.status = status;
        this.statusMessage = statusMessage;
        this.headers = headers;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /** The header fields as the connection gives them; the lookup is case-sensitive. */
    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /** True for 2xx statuses. */
    public boolean isSuccessful() {
        return status >= FIRST_SUCCESS_STATUS && status < FIRST_REDIRECT_STATUS;
    }

    /** The body decoded as UTF-8, or null when there is none. */
    public String getBodyAsString() {
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    /** A new stream over the body, or null when there is none. */
    public InputStream getBodyAsStream() {
        return body == null ? null : new ByteArrayInputStream(body);
    }
}
