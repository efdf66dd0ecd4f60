package net.quaritor.mobicontrol.http;

import com.turbomanage.httpclient.AsyncHttpClient;

import net.quaritor.ssl.TrustManagerStrategy;

/**
 * Client provider for asynchronous HTTP requests.
 */
public interface AsyncHttpClientProvider {

    /**
     * Create and initialize http asynchronous client {@link AsyncHttpClient} with given trust manager
     * strategy.
     *
     * @param host Host with which request is to be made
     * @param trustManagerStrategy Trust manager strategy implementation. According to this the {@link AsyncHttpClient}
     * will be configured.
     */
    AsyncHttpClient get(final String host, final TrustManagerStrategy trustManagerStrategy);
}
