/*
 * Posts antivirus activation and deactivation requests as JSON and turns each reply into an
 * Optional response object. activate and both deactivate methods first check test switches in
 * SotiServicesStorage. They then serialize an SsAntivirusRequest with Gson and call queryServer.
 * queryServer gets an HTTP client bound to the base URL from getActivateUrl and posts to an
 * endpoint path taken from the injected map. The failures it catches, such as a malformed base
 * URL, no response or an HttpRequestException, end in Optional.absent(). The mock flag affects
 * only activate.
 */
package net.quaritor.mobicontrol.webserviceclient;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.turbomanage.httpclient.AbstractHttpClient;
import com.turbomanage.httpclient.HttpRequestException;
import com.turbomanage.httpclient.HttpResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import net.quaritor.mobicontrol.http.SynchronousHttpClientProvider;
import net.quaritor.mobicontrol.util.ParseUtils;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.ssl.TrustManagerStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SotiServicesClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(SotiServicesClient.class);
    private static final int CONNECTION_TIMEOUT = 10000;

    private final SotiServicesStorage storage;
    private final SynchronousHttpClientProvider httpClientProvider;
    private final Map<String, String> sotiServicesEndpoints;
    private final Class<? extends SsAntivirusResponse> antivirusResponseClass;

    private boolean mockSotiServiceConnection;

    @Inject
    public SotiServicesClient(SotiServicesStorage storage,
                              SynchronousHttpClientProvider httpClientProvider,
                              @Named("sotiservicesEndpoints") Map<String, String> sotiServicesEndpoints,
                              SsAntivirusResponse ssAntivirusResponse) {
        this.storage = storage;
        this.httpClientProvider = httpClientProvider;
        this.sotiServicesEndpoints = sotiServicesEndpoints;
        // The response type is the runtime class of the injected instance, so whichever
        // SsAntivirusResponse subclass Guice binds decides what replies are parsed into. For an
        // empty body, that class needs a public no-arg constructor.
        antivirusResponseClass = (Class<? extends SsAntivirusResponse>) ssAntivirusResponse.getClass();
    }

    public Optional<? extends SsAntivirusResponse> activate(SotiServicesParams antivirusSsParams) {
        // The test switch applies only outside production, and isProductionEnvironment defaults to
        // true. So DisableActivateForTest has no effect until IsProduction is stored as false.
        if (!storage.isProductionEnvironment() && storage.isActivateDisabledForTest()) {
            LOGGER.error("not calling Activate since it has been disabled for testing! (writeprivateprofstring SotiServices DisableActivateForTest)");
            return Optional.absent();
        }
        LOGGER.debug("begin");
        // This value is posted as a path relative to the base URL that getClient binds, not as a
        // full URL.
        String activationUrl = sotiServicesEndpoints.get("activation");
        if (mockSotiServiceConnection) {
            LOGGER.debug("- mock called");
            return MockAntivirusResponse.getActivationResponse();
        }
        String json = new Gson().toJson(new SsAntivirusRequest(antivirusSsParams));
        return queryServer(activationUrl, json, antivirusResponseClass);
    }

    /**
     * Uses the endpoint stored under "deactivation" and the injected response class. The generic
     * overload takes a different reply type and path.
     */
    public Optional<? extends SsAntivirusResponse> deactivate(SotiServicesParams antivirusSsParams) {
        final String deactivationUrl = sotiServicesEndpoints.get("deactivation");
        return deactivate(antivirusSsParams, antivirusResponseClass, deactivationUrl);
    }

    public <T extends SsAntivirusResponse> Optional<T> deactivate(SotiServicesParams antivirusSsParams, Class<T> responseClass, String deactivationUrl) {
        if (!storage.isProductionEnvironment() && storage.isDeactivateDisabledForTest()) {
            LOGGER.error("not calling Deactivate since it has been disabled for testing! (writeprivateprofstring SotiServices DisableDeactivateForTest)");
            return Optional.absent();
        }

        LOGGER.debug("begin");
        final String json = new Gson().toJson(new SsAntivirusRequest(antivirusSsParams));
        return queryServer(deactivationUrl, json, responseClass);
    }

    /**
     * Returns absent in four cases: the base URL is malformed, no response arrives,
     * HttpRequestException is thrown, or the status is unsuccessful and the body is empty. A
     * successful empty body yields a default instance of classType.
     */
    private <T> Optional<T> queryServer(final String urlSuffix, String jsonRequest,
                                        Class<T> classType) {
        final AbstractHttpClient httpClient;
        try {
            httpClient = getClient();
        } catch (MalformedURLException e) {
            LOGGER.error("malformed url", e);
            return Optional.absent();
        }
        LOGGER.debug("jsonRequest: {}", jsonRequest);

        Optional<T> result = Optional.absent();

        // The timeout is set on each new client from getClient before it posts.
        httpClient.setConnectionTimeout(CONNECTION_TIMEOUT);
        try {
            // The request body is encoded as UTF-8 bytes whatever the platform default charset is.
            HttpResponse httpResponse = httpClient.post(urlSuffix, "application/json", jsonRequest.getBytes(Charset.forName("UTF-8")));
            if (httpResponse == null) {
                LOGGER.info("httpResponse is null. Possible timeout or no network connection.");
            } else {
                String json = httpResponse.getBodyAsString();
                LOGGER.debug("httpResponse: {}", json);

                // A non-empty body is parsed even if the HTTP status is not successful
                if (httpResponse.isSuccessful() || !StringUtils.isEmpty(json)) {
                    result = parseResponse(classType, json);
                }
            }
        } catch (HttpRequestException httpex) {
            LOGGER.error("HTTP request exception", httpex);
        }
        return result;
    }

    /**
     * Protected so a subclass can supply its own client. The host part of the base URL is passed
     * to the provider along with the UNIFIED trust strategy.
     */
    protected AbstractHttpClient getClient() throws MalformedURLException {
        final String baseUrl = storage.getActivateUrl();
        LOGGER.debug("SS url: {}", baseUrl);
        final URL url = new URL(baseUrl);
        return httpClientProvider.getSynchronousClientWithBaseUrl(baseUrl, url.getHost(), TrustManagerStrategy.UNIFIED);
    }

    /**
     * An empty body maps to a default-constructed instance; any other body goes to
     * ParseUtils.parseJson.
     */
    private static <T> Optional<T> parseResponse(Class<T> classType, String json) {
        if (StringUtils.isEmpty(json)) {
            return createEmptyObject(classType);
        }
        return ParseUtils.parseJson(classType, json);
    }

    /**
     * Any reflection failure, such as a missing public no-arg constructor, returns absent instead
     * of throwing.
     */
    private static <T> Optional<T> createEmptyObject(Class<T> classType) {
        try {
            return Optional.of(classType.getConstructor().newInstance());
        } catch (Exception e) {
            return Optional.absent();
        }
    }

    /**
     * Package-private switch that only activate reads; deactivate always queries the server.
     */
    void setMockSotiServiceConnection(boolean mockSotiServiceConnection) {
        this.mockSotiServiceConnection = mockSotiServiceConnection;
    }
}
