// Stand-in for the newer basic HTTP client (com.turbomanage.httpclient) that is not served here; only what the tree uses.
package com.turbomanage.httpclient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * The parts of a request that a client leaves to its handler: opening the connection, opening the body stream
 * and deciding what a failed request does.
 */
public interface RequestHandler {

    HttpURLConnection openConnection(String url) throws IOException;

    /** Called after the method, timeouts and headers are set, only for requests that send a body. */
    OutputStream openOutput(HttpURLConnection urlConnection) throws IOException;

    /**
     * Called when a request fails before a response could be read. Returns true when the error is dealt with, and
     * the client then returns a null response; returns false, or throws, to have the exception reach the caller.
     */
    boolean onError(HttpRequestException e) throws HttpRequestException;
}
