/*
 * Downloads one app icon over HTTP and writes the body to a local file path. downloadIcon resolves
 * the host of the URL and gets a synchronous client for it with the app catalog trust strategy. It
 * then issues a GET and, on a success status, passes the response to saveToFile. A URL without a
 * host raises MobiControlException. Error statuses, a null response, HTTP request errors and I/O
 * failures are only logged, and the method then returns normally.
 */
package net.quaritor.mobicontrol.appcatalog;

import com.turbomanage.httpclient.AbstractHttpClient;
import com.turbomanage.httpclient.HttpRequestException;
import com.turbomanage.httpclient.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;

import net.quaritor.comm.util.UriHolder;
import net.quaritor.comm.util.UriHolderProvider;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.http.SynchronousHttpClientProvider;
import net.quaritor.mobicontrol.util.IOUtils;
import net.quaritor.ssl.TrustManagerStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task Class to Download an Apps icon
 */
public class AppCatalogDownloadIconManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AppCatalogDownloadIconManager.class);
    private static final TrustManagerStrategy TRUST_MANAGER_STRATEGY = TrustManagerStrategy.APP_CATALOG;

    private final SynchronousHttpClientProvider httpClientProvider;
    private final UriHolderProvider uriHolderProvider;

    @Inject
    public AppCatalogDownloadIconManager(final SynchronousHttpClientProvider httpClientProvider,
        final UriHolderProvider uriHolderProvider) {
        this.httpClientProvider = httpClientProvider;
        this.uriHolderProvider = uriHolderProvider;
    }

    /**
     * Downloads the icon from iconUrl and saves it to filePath
     *
     * @param iconUrl  Url path to download icon from
     * @param filePath Path to save Icon to
     */
    public void downloadIcon(String iconUrl, String filePath) throws MobiControlException {
        final UriHolder uriHolder = uriHolderProvider.fromUrl(iconUrl);
        final String host = uriHolder.getHost();
        // A client can only be obtained for a host, so this check runs before any network access.
        if (host == null) {
            throw new MobiControlException("host is null");
        }

        final AbstractHttpClient client = httpClientProvider.getSynchronousClient(host, TRUST_MANAGER_STRATEGY);

        HttpResponse response;
        try {
            response = client.get(iconUrl, null);
            if (response != null) {
                if (response.isSuccessful()) {
                    saveToFile(filePath, response);
                } else {
                    LOGGER.error("Web server returned error code when downloading icon: {}", response.getStatus());
                }
            } else {
                LOGGER.error("Unable to connect to web server to download icon");
            }

        } catch (IOException e) {
            LOGGER.error("Failed while downloading Icon", e);
        } catch (HttpRequestException e) {
            LOGGER.error("HTTP request exception", e);
        }
    }

    /**
     * Opening the FileOutputStream creates or truncates the file before the body is read, so a
     * null body stream still leaves an empty file at filePath; try-with-resources closes both
     * streams, and it skips the null one.
     */
    private static void saveToFile(String filePath, HttpResponse response) throws IOException {
        try (InputStream in = response.getBodyAsStream(); OutputStream os = new FileOutputStream(new File(filePath))) {
            if (in != null) {
                IOUtils.copyStream(in, os);
            } else {
                LOGGER.error("Failed to copy empty stream");
            }
        }
    }
}
