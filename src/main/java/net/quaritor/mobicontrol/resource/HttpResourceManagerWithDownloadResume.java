/*
 * Extends the HTTP download so that transfers can resume through temporary files beside the
 * destination. The body goes into either the FileUtils receive temp file or a ".deflate.tmp" file,
 * chosen by the response's Content-Encoding. On a later attempt, an existing temp file's length
 * and stored modification time are sent as Range and If-Range, so only the rest is fetched. After
 * an uninterrupted transfer, convertTempFile renames or inflates the temp file into the
 * destination. getTempFile picks between the two temp names from what exists on disk each time it
 * is called, so the answer can change during one download.
 */
package net.quaritor.mobicontrol.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.List;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import net.quaritor.comm.Constants;
import net.quaritor.mobicontrol.hardware.FreeSpaceChecker;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.resource.exception.IOResourceException;
import net.quaritor.mobicontrol.resource.exception.ResourceException;
import net.quaritor.mobicontrol.security.TLSSocketFactory;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.IOUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpResourceManagerWithDownloadResume extends HttpResourceManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(HttpResourceManagerWithDownloadResume.class);

    private static final String HTTP_ENCODING_IDENTITY = "identity";
    private static final String HTTP_ENCODING_DEFLATE = "deflate";
    private static final String TEMP_EXT_DEFLATE = ".deflate.tmp";

    /**
     * Kept here because the parent's copy is private; it is used to read the stored modification
     * time of the temp file.
     */
    private final SettingsStorage storage;

    HttpResourceManagerWithDownloadResume(final URI sourceURI, final FreeSpaceChecker freeSpaceChecker,
                                          final NetworkInfo networkInfo, final TLSSocketFactory socketFactory,
                                          final SettingsStorage storage,
                                          final List<SimpleImmutableEntry<String, String>> customRequestHeaders) {
        super(sourceURI, freeSpaceChecker, networkInfo, socketFactory, storage, customRequestHeaders);

        this.storage = storage;
    }

    @Override
    protected void beforeDownload(final File destFile) throws IOResourceException {
        // The parent folder is created first, so the cleanup below works on an existing directory.
        super.beforeDownload(destFile);

        cleanUpExistingDownloadedFiles(destFile);
    }

    @Override
    void setAcceptEncoding(final URLConnection rc, final File destFile) {
        File tempFile = getTempFile(destFile);
        if (tempFile.exists() && tempFile.getName().endsWith(Constants.RX_TEMP_EXT)) {
            //A partially received uncompressed file can only be resumed uncompressed.
            rc.setRequestProperty("Accept-Encoding", HTTP_ENCODING_IDENTITY);
            LOGGER.debug("requesting identity format since we have unzip temp file");
        } else {
            //report what kind of compressed format we support
            rc.setRequestProperty("Accept-Encoding", HTTP_ENCODING_DEFLATE);
            LOGGER.debug("requesting deflate format");
        }
    }

    @Override
    protected void doDownload(final File destFile, final int timeout) throws InterruptedIOException, ResourceException {
        // Uses the Last-Modified date from loadFileInformation, so an up-to-date file needs no
        // connection at all.
        if (isFileFullyDownloaded(destFile, getLastModifiedDate())) {
            LOGGER.debug("existing file<{}> is already up to date", destFile);
            return;
        }

        // A stale destination is removed so that it does not coexist with a temp file; the delete
        // result is only logged.
        if (destFile.exists()) {
            LOGGER.debug("existing file<{}> is out of date. Delete before start downloading: {}", destFile, destFile.delete());
        }

        // The parent builds the connection, calls the overridden download below, and maps its
        // exceptions.
        super.doDownload(destFile, timeout);

        // we are using temp file no matter what kind of file content we are receiving
        if (isDownloadInterrupted()) {
            LOGGER.debug("Download is interrupted; leave temp file: {}", getTempFile(destFile));
        } else {
            // A failed conversion surfaces as IOResourceException, even though the transfer itself
            // succeeded.
            final boolean converted = convertTempFile(getTempFile(destFile), destFile);
            LOGGER.debug("Download fully completed; convert temp file to destination: {}", converted);
            if (!converted) {
                throw new IOResourceException("failed to convert temp file to destination: " + destFile);
            }
        }
    }

    @Override
    void download(final HttpURLConnection connection, final File destFile) throws IOException {
        // Number of bytes already on disk; it stays 0 for a fresh download and becomes the append
        // offset for a 206 response.
        long compSize = 0;

        final File tempFile = getTempFile(destFile);
        if (tempFile.exists()) {
            compSize = tempFile.length();

            LOGGER.debug("tempFile<{}> exists with size: {}", tempFile, compSize);

            // Under standard HTTP If-Range rules, the server answers 206 with the remainder only
            // if the resource is unchanged since this date; otherwise it sends 200 with the whole
            // body.
            initPartialDownload(connection, compSize,
                    FileUtils.readModificationTime(tempFile, storage));
        }

        // must connect after we set request property
        connectAndUpdateStatusCode(connection);

        final String contentEncoding = connection.getContentEncoding();
        LOGGER.debug("receive HTTP response encoding: {}", contentEncoding);

        final File receiveFile;

        // A missing or identity encoding goes to the uncompressed temp file and deflate goes to
        // the deflate temp file; any other encoding is rejected as a ConnectException, which
        // doDownload maps.
        if (contentEncoding == null || HTTP_ENCODING_IDENTITY.equals(contentEncoding)) {
            receiveFile = new File(FileUtils.getReceiveTempFile(destFile.getAbsolutePath()));
        } else {
            if (HTTP_ENCODING_DEFLATE.equals(contentEncoding)) {
                receiveFile = new File(getDeflateTempFile(destFile.getAbsolutePath()));
            } else {
                throw new ConnectException("HTTP response returns un-recognized content encoding");
            }
        }

        final int responseCode = connection.getResponseCode();
        // 416 means the requested offset is unusable, so the temp file is deleted and the next
        // attempt starts from zero.
        if (responseCode == 416) { // range is invalid, entire file must be re-downloaded
            final boolean deleteResult = tempFile.delete();
            LOGGER.debug("HTTP request failed with range error({}). Remove local file and stop progress: {}", responseCode, deleteResult);
            throw new ConnectException("HTTP requested returned response code 416");
        } else if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
            // in case of file encoding change, we can't re-use existing received files
            if (!tempFile.equals(receiveFile)) {
                throw new ConnectException("HTTP response is different from temp file, fail and try next server");
            } else {
                save(connection, receiveFile, compSize);
            }
        } else { // download the entire file
            // Only 200 is accepted for a full transfer; any other code fails this attempt.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new ConnectException("HTTP requested returned response code " + responseCode);
            }

            // delete existing file
            boolean deleteResult = tempFile.delete();
            LOGGER.debug("full re-download is needed; remove local file: {}", deleteResult);

            save(connection, receiveFile);
        }
    }

    @Override
    File getDownloadFile(final File destFile) {
        if (destFile.exists()) {
            return destFile;
        }
        return getTempFile(destFile);
    }

    File getTempFile(final File destFile) {
        // prefer the uncompressed temp file if present, otherwise the deflate one
        final File mrxTempFile = new File(FileUtils.getReceiveTempFile(destFile.getAbsolutePath()));
        return (mrxTempFile.exists()) ? mrxTempFile : new File(getDeflateTempFile(destFile.getAbsolutePath()));
    }

    private static String getDeflateTempFile(final String destFilePath) {
        return destFilePath + TEMP_EXT_DEFLATE;
    }

    private void cleanUpExistingDownloadedFiles(final File destFile) {
        final File tempFile = getTempFile(destFile);
        // Destination and its related tempFile should never exists at a same time theoretically.
        // If such case happens, removes the older one of the two for safety.
        if (destFile.exists() && tempFile.exists()) {
            LOGGER.debug("both {} and {} exists. Older file will be removed", destFile, tempFile);
            if (destFile.lastModified() < tempFile.lastModified()) {
                LOGGER.debug("destFile is older and is removed: {}", destFile.delete());
            } else {
                LOGGER.debug("tempFile is older and is removed: {}", tempFile.delete());
            }
        }

        // A temp file that already matches the server's size and date is converted at once; the
        // conversion result is only logged here.
        if (isFileFullyDownloaded(tempFile, getLastModifiedDate())) {
            LOGGER.debug("tempFile<{}> matches with server file. Just need to convert: {}",
            		tempFile, convertTempFile(tempFile, destFile));
        }
    }

    /**
     * Converts file of any given format.
     *
     * @param tempFile - to be converted.
     * @param destFile target path for generated file.
     * @return {@code true} if file has been converted successfully
     */
    boolean convertTempFile(final File tempFile, final File destFile) {
        // Only the uncompressed case is handled by rename; every other temp file is treated as raw
        // deflate data.
        boolean fileProccessed = false;
        if (tempFile.getName().endsWith(Constants.RX_TEMP_EXT)) {
            //uncompressed temp file only needs renaming
            return tempFile.renameTo(destFile);
        } else {
            LOGGER.debug("start to unzip deflate format temp file");
            // nowrap = true makes Inflater expect raw deflate data without a zlib header or
            // checksum.
            final Inflater inflater = new Inflater(true); //true with no header
            try (
                    final FileInputStream in = new FileInputStream(tempFile);
                    final InflaterInputStream iin = new InflaterInputStream(in, inflater);
                    final FileOutputStream fos = new FileOutputStream(destFile)) {
                IOUtils.copyStream(iin, fos);

                fileProccessed = true;

                LOGGER.debug("deflate is converted; remove local file: {}", tempFile.delete());
            } catch (IOException ioem) {
                // On failure, both the corrupt temp file and the partial destination are deleted,
                // so the next attempt starts over, and false is returned.
                LOGGER.error("failed to decompress deflate format, remove corrupt file: {} and partial destination: {}",
                        tempFile.delete(), destFile.delete(), ioem);
            } finally {
                // Releases the Inflater's native resources on both the success and failure paths.
                inflater.end();
            }
        }

        return fileProccessed;
    }

    private static void initPartialDownload(final HttpURLConnection connection, final long contentLength, final long lastModified) {
        // Example: 4096 bytes on disk gives "bytes=4096-", asking for everything from byte 4096 to
        // the end.
        final String rangeString = "bytes=" + contentLength + '-';
        final String ifRangeString = DateTimeUtils.formatRFC1123DateTime(lastModified);

        connection.addRequestProperty("Range", rangeString);
        connection.addRequestProperty("If-Range", ifRangeString);
    }

}
