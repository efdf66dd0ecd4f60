package net.quaritor.mobicontrol.http;

import com.turbomanage.httpclient.AbstractHttpClient;

import java.net.URL;

import net.quaritor.ssl.TrustManagerStrategy;

public interface SynchronousHttpClientProvider {

    /** Creates base http client for specified host. */
    AbstractHttpClient getSynchronousClient(String host, TrustManagerStrategy trustManagerStrategy);

    /** Creates base http client with url, specifying the base url and the host. */
    AbstractHttpClient getSynchronousClientWithBaseUrl(String relativeUrl, String host, TrustManagerStrategy trustManagerStrategy);

    /**
     * The base URL and the host are both taken from this one URL, so callers pass no separate
     * host.
     */
    AbstractHttpClient getSynchronousClientWithBaseUrl(final URL url, TrustManagerStrategy trustManagerStrategy);
}
