// Stand-in for the newer basic HTTP client (com.turbomanage.httpclient) that is not served here; only what the tree uses.
package com.turbomanage.httpclient;

/**
 * The asynchronous client. The tree only names it as the type that AsyncHttpClientProvider returns: nothing builds
 * or calls one, so it has no members here.
 */
public class AsyncHttpClient {
}
