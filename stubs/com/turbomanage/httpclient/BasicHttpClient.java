// Stand-in for the newer basic HTTP client (com.turbomanage.httpclient) that is not served here; only what the tree uses.
package com.turbomanage.httpclient;

/**
 * The synchronous client; without a handler of its own it uses {@link BasicRequestHandler}.
 */
public class BasicHttpClient extends AbstractHttpClient {

    public BasicHttpClient(final String baseUrl) {
        this(baseUrl, new BasicRequestHandler());
    }

    public BasicHttpClient(final String baseUrl, final RequestHandler requestHandler) {
        super(baseUrl, requestHandler);
    }
}
