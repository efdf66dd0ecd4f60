// Stand-in for the newer basic HTTP client (com.turbomanage.httpclient) that is not served here; only what the tree uses.
package com.turbomanage.httpclient;

/**
 * A request that failed before a response could be read (connection, timeout, SSL or I/O failure).
 * The failure is the cause.
 */
public class HttpRequestException extends Exception {

    public HttpRequestException(final Exception cause) {
        super(cause);
    }
}
