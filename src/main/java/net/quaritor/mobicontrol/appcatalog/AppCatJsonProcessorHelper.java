/*
 * Performs the network and device lookups that AppCatJsonProcessor needs while building entries.
 * getJsonObject downloads a JSON body with a synchronous HTTP client, chosen by host and the app
 * catalog trust strategy. It turns a 501 into NoImplementationResourceException and other failed
 * requests into AppCatalogStorageException. getInstallState asks
 * ApplicationInstallationInfoService whether an app is installed or upgradable. getScreenshotUrls
 * and getItemTypeOrDefault read and normalise single item fields.
 */
package net.quaritor.mobicontrol.appcatalog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.turbomanage.httpclient.AbstractHttpClient;
import com.turbomanage.httpclient.HttpRequestException;
import com.turbomanage.httpclient.HttpResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.comm.util.UriHolder;
import net.quaritor.comm.util.UriHolderProvider;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationInfoService;
import net.quaritor.mobicontrol.http.SynchronousHttpClientProvider;
import net.quaritor.mobicontrol.resource.exception.NoImplementationResourceException;
import net.quaritor.ssl.TrustManagerStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppCatJsonProcessorHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(AppCatJsonProcessorHelper.class);
    private static final TrustManagerStrategy TRUST_MANAGER_STRATEGY = TrustManagerStrategy.APP_CATALOG;

    private final ApplicationInstallationInfoService applicationInstallationInfoService;
    private final SynchronousHttpClientProvider httpClientProvider;
    private final UriHolderProvider uriHolderProvider;

    @Inject
    public AppCatJsonProcessorHelper(final ApplicationInstallationInfoService applicationInstallationInfoService,
        final SynchronousHttpClientProvider httpClientProvider,
        final UriHolderProvider uriHolderProvider) {
        this.applicationInstallationInfoService = applicationInstallationInfoService;
        this.httpClientProvider = httpClientProvider;
        this.uriHolderProvider = uriHolderProvider;
    }

    /**
     * Returns the body of a GET to appCatUrl only for a successful status; a URL with no host
     * fails before any client is requested.
     */
    String getJsonObject(final String appCatUrl) throws MobiControlException {
        final UriHolder uriHolder = uriHolderProvider.fromUrl(appCatUrl);
        final String host = uriHolder.getHost();
        if (host == null) {
            throw new MobiControlException("host is null");
        }

        // Clients are obtained per host, together with the app catalog trust strategy.
        final AbstractHttpClient client = httpClientProvider.getSynchronousClient(host, TRUST_MANAGER_STRATEGY);

        LOGGER.debug("Connecting to: {}", appCatUrl);

        try {
            long startTime = System.currentTimeMillis();
            HttpResponse response = client.get(appCatUrl, null);

            // Logs the elapsed wall-clock time of the request, for example 120ms.
            LOGGER.debug("Total Network Transfer Time: {}ms", System.currentTimeMillis() - startTime);
            if (response != null) {
                if (response.isSuccessful()) {
                    return response.getBodyAsString();
                } else if (response.getStatus() == 501) {
                    // 501 Not Implemented
                    final String statusMessage = response.getStatusMessage();
                    throw new NoImplementationResourceException(statusMessage);
                } else {
                    // Any other non-success status ends up here; for example, a 404 gives a
                    // message ending in ": 404".
                    final String message = String.format("Web server returned error code when downloading JSON object: %d", response.getStatus());
                    throw new AppCatalogStorageException(message);
                }
            } else {
                // A null response is reported as a failure to connect.
                throw new AppCatalogStorageException("Unable to connect to web server to download JSON object");
            }

        } catch (HttpRequestException e) {
            // HTTP client errors are wrapped, so callers see AppCatalogStorageException and not
            // the client library's type.
            throw new AppCatalogStorageException("HTTP request exception", e);
        }
    }

    /**
     * An installed app whose given version counts as an upgrade package is UPGRADE, any other
     * installed app is INSTALLED, and an app that is not installed is INSTALL; no other state is
     * produced here.
     */
    AppCatalogEntryState getInstallState(String appId, String version) {
        if (applicationInstallationInfoService.isApplicationInstalled(appId)) {
            if (applicationInstallationInfoService.isUpgradePackage(appId, version)) {
                return AppCatalogEntryState.UPGRADE;
            }
            return AppCatalogEntryState.INSTALLED;
        } else {
            return AppCatalogEntryState.INSTALL;
        }
    }

    /**
     * Returns the screenshot array as strings in array order. A missing, null or non-array member
     * gives an empty list. A JSON-null element becomes "", so the list positions still match the
     * array.
     */
    List<String> getScreenshotUrls(JsonObject itemObj) {
        List<String> screenshotUrls = new ArrayList<>();

        JsonElement jsonArrayElm = itemObj.get(AppCatalogJsonEntryField.SCREENSHOT_URLS);
        Iterable<JsonElement> elements = jsonArrayElm != null && !jsonArrayElm.isJsonNull() && jsonArrayElm.isJsonArray() ?
            jsonArrayElm.getAsJsonArray() :
            Collections.<JsonElement>emptyList();
        for (JsonElement screenshotUrl : elements) {
            screenshotUrls.add(screenshotUrl.isJsonNull() ? "" : screenshotUrl.getAsString());
        }
        return screenshotUrls;
    }

    /**
     * When AppCatalogType.fromString returns null, the type is logged and replaced with
     * APP_TYPE_CONSUMER, so this method never returns null.
     */
    AppCatalogType getItemTypeOrDefault(String appType) {
        AppCatalogType parsedType = AppCatalogType.fromString(appType);
        if (parsedType == null) {
            LOGGER.error("Unsupported type {}", appType);
            return AppCatalogType.APP_TYPE_CONSUMER;
        }
        return parsedType;
    }
}
