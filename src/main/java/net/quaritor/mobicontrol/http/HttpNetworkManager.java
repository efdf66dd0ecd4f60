/*
 * Base class for network helpers: holds the synchronous client provider and an executor for
 * subclasses. It also offers static tests that sort responses by success and by whether a message
 * is present.
 */
package net.quaritor.mobicontrol.http;

import com.turbomanage.httpclient.HttpResponse;

import java.util.concurrent.Executor;

import javax.inject.Inject;

import net.quaritor.mobicontrol.util.StringUtils;

public class HttpNetworkManager {
    protected static final String ENCODING_CHARSET_UTF_8 = "UTF-8";

    protected final SynchronousHttpClientProvider httpClientProvider;
    protected final Executor networkExecutor;

    @Inject
    public HttpNetworkManager(final SynchronousHttpClientProvider httpClientProvider, final Executor takeScreenshotExecutor) {
        this.httpClientProvider = httpClientProvider;
        // The injected executor parameter is stored as networkExecutor.
        this.networkExecutor = takeScreenshotExecutor;
    }

    protected static boolean isResponseSuccess(final HttpResponse httpResponse) {
        return httpResponse.isSuccessful();
    }

    protected static boolean isResponseSuccessWithMessage(final HttpResponse httpResponse) {
        // A success counts only when the body text is not empty.
        return httpResponse.isSuccessful() && !StringUtils.isEmpty(httpResponse.getBodyAsString());
    }

    protected static boolean isResponseErrorWithMessage(final HttpResponse httpResponse) {
        // A failure counts only when the server gave a non-empty status message.
        return !httpResponse.isSuccessful() && !StringUtils.isEmpty(httpResponse.getStatusMessage());
    }
}
