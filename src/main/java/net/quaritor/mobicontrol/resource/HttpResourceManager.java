/*
 * Downloads a resource over HTTP or HTTPS into a local file using HttpURLConnection.
 * loadFileInformation opens one connection only to read sizes and the Last-Modified time.
 * doDownload opens a second connection and streams the body into the file in bounded chunks while
 * reporting progress, and afterDownload then stamps the stored modification time. Instance fields
 * carry state between these calls: modifiedDate and originalFileSize, set by loadFileInformation,
 * are later read by isFileFullyDownloaded and afterDownload, and every connect overwrites
 * statusCodeFromLastConnection. download, save, getDownloadFile and setAcceptEncoding are
 * package-level hooks that the resume subclass replaces.
 */
package net.quaritor.mobicontrol.resource;

import com.google.common.base.Optional;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URLConnection;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import net.quaritor.mobicontrol.hardware.FreeSpaceChecker;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.resource.exception.ConnectionResourceException;
import net.quaritor.mobicontrol.resource.exception.IOResourceException;
import net.quaritor.mobicontrol.resource.exception.MalformedURLResourceException;
import net.quaritor.mobicontrol.resource.exception.NotFoundResourceException;
import net.quaritor.mobicontrol.resource.exception.ResourceException;
import net.quaritor.mobicontrol.security.TLSSocketFactory;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.FileUtils;

public class HttpResourceManager extends BaseResourceManager {
    /**
     * When the server sends this header, its value replaces Content-Length as the download size in
     * getDownloadSizeFromOpenConnection.
     */
    static final String FILE_LENGTH_HEADER = "File-Content-Length";

    /**
     * Size of the file before any transfer encoding; when present it becomes originalFileSize,
     * which isFileFullyDownloaded compares with the local file length.
     */
    private static final String ORIGINAL_LENGTH_HEADER = "Original-Length";
    /**
     * Applied only to HTTPS connections in initConnection; plain HTTP connections get only the
     * connect timeout.
     */
    private static final int HTTPS_READ_TIMEOUT = 10000; // 10 sec

    private static final int ONE_KB = 1024;
    /**
     * 1024 * 1024 / 2 = 524288 bytes, the largest single read that save performs.
     */
    private static final int BUFFER_SIZE = ONE_KB * ONE_KB / 2; // 512 KB

    private final TLSSocketFactory socketFactory;
    private final SettingsStorage storage;
    private final List<SimpleImmutableEntry<String, String>> customRequestHeaders;

    /**
     * Stays -1 until the first connect; each connectAndUpdateStatusCode call then overwrites it.
     */
    private int statusCodeFromLastConnection = -1;
    /**
     * Milliseconds taken from the Last-Modified header; it is 0 when the header is absent, and
     * afterDownload then skips writing a modification time.
     */
    private long modifiedDate;
    private long originalFileSize;

    HttpResourceManager(final URI sourceURI, final FreeSpaceChecker freeSpaceChecker, final NetworkInfo networkInfo,
                        final TLSSocketFactory socketFactory, final SettingsStorage storage,
                        final List<SimpleImmutableEntry<String, String>> customRequestHeaders) {
        super(sourceURI, freeSpaceChecker, networkInfo);

        this.socketFactory = socketFactory;
        this.storage = storage;
        this.customRequestHeaders = customRequestHeaders;
    }

    @Override
    protected final void loadFileInformation(final File destFile, final int timeout) throws
            InterruptedIOException, ResourceException {
        // The connection is only configured at this point; it is opened by
        // connectAndUpdateStatusCode.
        HttpURLConnection connection = constructHttpURLConnection(destFile, timeout);

        try {
            connectAndUpdateStatusCode(connection);
            // Example: with Content-Length 500, no File-Content-Length and Original-Length 2000,
            // the download size is 500 and originalFileSize is 2000; a non-numeric header makes
            // Long.parseLong throw NumberFormatException, which is not caught here.
            setDownloadSize(getDownloadSizeFromOpenConnection(connection));
            originalFileSize = getDownloadSize();
            final String originalLength = connection.getHeaderField(ORIGINAL_LENGTH_HEADER);
            if (originalLength != null) {
                originalFileSize = Long.parseLong(originalLength);
            }
            modifiedDate = connection.getLastModified();
        } catch (InterruptedIOException iioex) {
            throw iioex;
        } catch (IOException ioex) {
            throw new IOResourceException(ioex.getMessage(), ioex);
        } finally {
            // This connection serves only metadata, so it is always released, even after a
            // failure.
            connection.disconnect();
        }
    }

    void setOriginalFileSize(final long fileSize) {
        originalFileSize = fileSize;
    }

    protected long getLastModifiedDate() {
        return modifiedDate;
    }

    /**
     * getContentLength returns an int and gives -1 when the length is unknown. Example:
     * Content-Length 800 with File-Content-Length 1200 yields 1200.
     */
    protected long getDownloadSizeFromOpenConnection(final HttpURLConnection httpconn) {
        final long downloadSize = httpconn.getContentLength();

        //if there is a header specifying what is expected the size to be, use that value
        final Optional<String> fileSize = Optional.fromNullable(httpconn.getHeaderField(FILE_LENGTH_HEADER));
        return fileSize.isPresent() ? Long.parseLong(fileSize.get()) : downloadSize;
    }

    @Override
    protected void beforeDownload(final File destFile) throws IOResourceException {
        try {
            FileUtils.createFolderForFile(destFile);
        } catch (final SecurityException e) {
            throw new IOResourceException(destFile.getAbsolutePath(), e);
        }
    }

    /**
     * HttpURLConnection reports missing resources as FileNotFoundException, which maps to
     * NotFoundResourceException. A ConnectException becomes a connection error only when the
     * network is down; otherwise it is treated as a general I/O error.
     */
    @Override
    protected void doDownload(final File destFile, final int timeout) throws InterruptedIOException, ResourceException {
        HttpURLConnection connection = constructHttpURLConnection(destFile, timeout);
        try {
            download(connection, destFile);
        } catch (FileNotFoundException fnfex) {
            throw new NotFoundResourceException(fnfex.getMessage(), fnfex);
        } catch (ConnectException cex) {
            if (isNetworkAvailable()) {
                throw new IOResourceException(cex.getMessage(), cex);
            } else {
                throw new ConnectionResourceException(cex.getMessage(), cex);
            }
        } catch (InterruptedIOException iioex) {
            throw iioex;
        } catch (IOException ioex) {
            throw new IOResourceException(ioex.getMessage(), ioex);
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected void afterDownload(final File destFile) {
        // A zero date means the server sent no Last-Modified header, so there is nothing to
        // record.
        if (modifiedDate != 0) {
            FileUtils.writeModificationTime(getDownloadFile(destFile), modifiedDate, storage);
        }
    }

    /**
     * Connects first, so that the status code is known before any body is read.
     */
    void download(final HttpURLConnection connection, final File destFile) throws IOException {
        connectAndUpdateStatusCode(connection);
        save(connection, destFile);
    }

    public int getStatusCodeFromLastConnection() {
        return statusCodeFromLastConnection;
    }

    /**
     * The cast requires a URI whose connection is an HttpURLConnection, which means an http or
     * https scheme.
     */
    HttpURLConnection constructHttpURLConnection(final File destFile, final int timeout)
            throws InterruptedIOException, ResourceException {
        try {
            HttpURLConnection rc =
                    (HttpURLConnection) getSourceURI().toURL().openConnection();

            // Timeouts, headers and encoding must all be set here, before connect, because request
            // properties cannot change after the connection opens.
            initConnection(rc, timeout);
            setAcceptEncoding(rc, destFile);

            return rc;
        } catch (MalformedURLException mfuex) {
            throw new MalformedURLResourceException(mfuex.getMessage(), mfuex);
        } catch (InterruptedIOException iioex) {
            throw iioex;
        } catch (IOException ioex) {
            throw new IOResourceException(ioex.getMessage(), ioex);
        }
    }

    void connectAndUpdateStatusCode(final HttpURLConnection connection) throws IOException {
        connection.connect();
        statusCodeFromLastConnection = connection.getResponseCode();
    }

    void initConnection(final URLConnection conn, final int timeout) {
        conn.setConnectTimeout(timeout);

        // addRequestProperty appends, so duplicate keys in the list produce repeated header values
        // rather than overwriting one another.
        for (final SimpleImmutableEntry<String, String> entry : customRequestHeaders) {
            conn.addRequestProperty(entry.getKey(), entry.getValue());
        }

        // forName upper-cases the scheme, so "https" and "HTTPS" both match; an unknown or null
        // scheme yields absent, and the connection keeps its default SSL settings.
        final Optional<ProtocolType> type = ProtocolType.forName(getSourceURI().getScheme());
        if (type.isPresent()) {
            if (type.get() == ProtocolType.HTTPS) {
                HttpsURLConnection c = (HttpsURLConnection) conn;

                c.setSSLSocketFactory(socketFactory);
                c.setDoInput(true);
                c.setReadTimeout(HTTPS_READ_TIMEOUT);
            }
        }
    }

    protected void save(final HttpURLConnection connection, final File destFile) throws IOException {
        // An offset of 0 means a fresh download, which truncates the file unless it is already
        // complete.
        save(connection, destFile, 0);
    }

    void save(final HttpURLConnection connection, final File destFile, final long fileLengthDownloaded)
            throws IOException {
        // Opens the output in append mode when bytes from an earlier transfer exist or the file is
        // already complete; otherwise the file is truncated.
        notifyProgress(ProgressState.DOWNLOAD_START, getDownloadSize());

        // This must be computed before the output stream opens, because opening in truncate mode
        // would change the file length that the check reads.
        final boolean fullyDownloaded = isFileFullyDownloaded(destFile, connection.getLastModified());
        try (final InputStream is = connection.getInputStream();
             final OutputStream os = new FileOutputStream(destFile, fileLengthDownloaded > 0 || fullyDownloaded);
             BufferedOutputStream bos = new BufferedOutputStream(os)) {

            // For an already complete file, the streams are opened but nothing is read or written,
            // so the file stays unchanged.
            if (!fullyDownloaded) {
                byte[] readBuff = new byte[BUFFER_SIZE];
                // The counter starts at the bytes already on disk, so it is compared against the
                // full download size.
                long fileTransferCompleteSize = fileLengthDownloaded;

                int readBytes = 0;
                while (!isDownloadInterrupted()) {
                    if (!shouldRead(getDownloadSize(), readBytes, fileTransferCompleteSize)) {
                        break; // reached (or exceeded) download size, or reached end of stream
                    }

                    //We want to prevent attack that report wrong buffer size from server. So we stop reading if
                    //exceed the expected amount.
                    int nAvail = nextReadBufferLength(getDownloadSize(), fileTransferCompleteSize);

                    // read returns -1 at end of stream; handleReadBuffer ignores non-positive
                    // counts, and shouldRead then stops the loop.
                    readBytes = is.read(readBuff, 0, nAvail);
                    fileTransferCompleteSize = handleReadBuffer(bos, getDownloadSize(), readBuff, readBytes,
                            fileTransferCompleteSize);
                }
            }
        }

        // Sent also when the loop stopped because of interruption, but not when an exception
        // escapes.
        notifyProgress(ProgressState.DOWNLOAD_END);
    }

    boolean isFileFullyDownloaded(final File destFile, final long lastModified) {
        // Example: with originalFileSize 2000, a 2000-byte file modified at or after the server's
        // Last-Modified counts as complete; a 1999-byte file does not.
        return destFile.exists() && destFile.length() == originalFileSize
                && destFile.lastModified() >= lastModified;
    }

    /**
     * Progress is reported before the bytes are written, and the returned total includes this
     * chunk.
     */
    private long handleReadBuffer(final BufferedOutputStream bos, final long downloadSize, final byte[] readBuff,
                                  final int readBytesCurrent,
                                  final long fileSizeTransferredInCurrentConnection) throws IOException {
        long compSize = fileSizeTransferredInCurrentConnection;
        if (readBytesCurrent > 0) {
            compSize += readBytesCurrent;
            notifyProgress(ProgressState.DOWNLOAD_PROGRESS, downloadSize, compSize);

            bos.write(readBuff, 0, readBytesCurrent);
        }
        return compSize;
    }

    /**
     * Example: fileSize 1000000 with 786432 already received gives 786432 + 524288 > 1000000, so
     * the read is cut to 213568 bytes; for an unknown size (-1), the full buffer is always used.
     */
    private static int nextReadBufferLength(final long fileSize, final long fileTransferCompleteSize) {
        int readbuffLen = BUFFER_SIZE;

        // current loop is the last loop, we need read less
        if (fileSize != -1 && (fileTransferCompleteSize + readbuffLen) > fileSize) {
            readbuffLen = (int) (fileSize - fileTransferCompleteSize);
        }
        return readbuffLen;
    }

    private static boolean shouldRead(final long downloadSize, final int lastReadBytes, final long totalRead) {
        // The initial readBytes of 0 lets the first pass through; after that, reading continues
        // until end of stream or until the total reaches a known size.
        return lastReadBytes != -1 && (totalRead < downloadSize || downloadSize == -1);
    }

    File getDownloadFile(final File destFile) {
        // Here the file written is the destination itself; the resume subclass may return its temp
        // file instead.
        return destFile;
    }

    /**
     * Sends no Accept-Encoding header here; the resume subclass overrides this to choose an
     * encoding.
     */
    void setAcceptEncoding(final URLConnection rc, final File destFile) {
    }
}
