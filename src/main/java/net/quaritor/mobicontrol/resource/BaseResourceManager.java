package net.quaritor.mobicontrol.resource;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

import net.quaritor.mobicontrol.hardware.FreeSpaceChecker;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.resource.exception.ConnectionResourceException;
import net.quaritor.mobicontrol.resource.exception.IOResourceException;
import net.quaritor.mobicontrol.resource.exception.NotEnoughSpaceException;
import net.quaritor.mobicontrol.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Template for downloads. downloadResource fixes the order of steps and how errors are mapped, and
 * subclasses supply the four hooks.
 */
public abstract class BaseResourceManager implements ResourceManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseResourceManager.class);

    private final FreeSpaceChecker freeSpaceChecker;
    private final NetworkInfo networkInfo;
    private final Collection<ProgressHandler> handlers = new ArrayList<>(1);
    private final URI uri;
    /**
     * Volatile because cancelDownload may set it from another thread while isDownloadInterrupted
     * reads it.
     */
    private volatile boolean canceled;
    /**
     * Stays -1 until loadFileInformation sets it. With -1, the space check passes for any free
     * space of 0 or more.
     */
    private long downloadSize = -1;

    BaseResourceManager(URI uri, FreeSpaceChecker freeSpaceChecker, NetworkInfo networkInfo) {
        this.uri = uri;
        this.freeSpaceChecker = freeSpaceChecker;
        this.networkInfo = networkInfo;
    }

    @Override
    public void downloadResource(File localFile, int flags) throws ResourceException {
        notifyProgress(ProgressState.INIT);

        try {
            beforeDownload(localFile);

            // The order matters. The network is checked first, so being offline fails as
            // ConnectionResourceException before any remote call. The size is then loaded because
            // checkEnoughSpace compares against it.
            checkNetworkStatus();
            loadFileInformation(localFile, flags);

            checkEnoughSpace(localFile);
            doDownload(localFile, flags);

        } catch (IOResourceException | SocketTimeoutException e) {
            // On every failure path, afterDownload runs before handlers get DOWNLOAD_ERROR. The
            // same failure is rethrown as an IO error if the network is up and as a connection
            // error if it is down.
            afterDownload(localFile);

            notifyProgress(ProgressState.DOWNLOAD_ERROR);
            if (isNetworkAvailable()) {
                throw new IOResourceException(e.getMessage(), e);
            }
            throw new ConnectionResourceException(e.getMessage(), e);
        } catch (ResourceException e) {
            afterDownload(localFile);

            notifyProgress(ProgressState.DOWNLOAD_ERROR);
            throw e;
        } catch (InterruptedIOException e) {
            // Interruption is not rethrown. The interrupt flag is restored and execution continues
            // to afterDownload and END, so handlers see END after DOWNLOAD_CANCELED.
            LOGGER.info("Download interrupted, cancelling", e);

            notifyProgress(ProgressState.DOWNLOAD_CANCELED);
			Thread.currentThread().interrupt();
        }

        // Reached only after success or after an interruption.
        afterDownload(localFile);

        notifyProgress(ProgressState.END);
    }

    /**
     * Get the size of a file or the sum of file sizes in the folder to be downloaded
     * @return downloading files size
     */
    @Override
    public final long getDownloadSize() {
        return downloadSize;
    }

    protected final void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    private void checkNetworkStatus() throws ConnectionResourceException {
        if (!isNetworkAvailable()) {
            throw new ConnectionResourceException("No network connection available");
        }
    }

    protected boolean isNetworkAvailable() {
        return networkInfo.isNetworkAvailable();
    }

    private void checkEnoughSpace(File localFile) throws InterruptedIOException, ResourceException {
        if (!hasEnoughStorageForDownload(localFile)) {
            throw new NotEnoughSpaceException(localFile.getPath());
        }
    }

    @Override
    public void cancelDownload() {
        // This only sets the flag and notifies handlers. A running transfer stops only where a
        // subclass checks isDownloadInterrupted.
        canceled = true;

        notifyProgress(ProgressState.DOWNLOAD_CANCELED);
    }

    @Override
    public void addProgressHandler(ProgressHandler handler) {
        handlers.add(handler);
    }

    final URI getSourceURI() {
        return this.uri;
    }

    void notifyProgress(ProgressState state, Object... obj) {
        if (handlers.isEmpty()) return;

        for (ProgressHandler handler : handlers) {
            handler.notify(state, obj);
        }
    }

    boolean isDownloadInterrupted() {
        return canceled;
    }

    /**
     * Free space is measured on the target file's parent directory and must be strictly greater
     * than the expected size. For example, 100 bytes free against 100 needed fails.
     */
    private boolean hasEnoughStorageForDownload(File localFile) throws InterruptedIOException, ResourceException {
        try {
            long freeSpace = freeSpaceChecker.getStorageFreeByPath(localFile.getParentFile().getCanonicalPath());
            return freeSpace > getDownloadSize();
        } catch (InterruptedIOException e) {
            throw e;
        } catch (IOException e) {
            throw new IOResourceException(e);
        }
    }

    /**
     * Method called synchronously before the network check and before file information is loaded.
     * @param localFile
     * @throws IOResourceException
     */
    protected abstract void beforeDownload(File localFile) throws IOResourceException;

    /**
     * Populates downloading files size
     * @param remoteFile File passed to the download
     * @param flags Resource download controlling flags
     * @throws InterruptedIOException Download was interrupted by hand
     * @throws ResourceException Others
     */
    protected abstract void loadFileInformation(File remoteFile, int flags) throws InterruptedIOException, ResourceException;

    /**
     * Method called synchronously when download is done or has failed.
     * @param localFile
     */
    protected abstract void afterDownload(File localFile);

    /**
     * Executes file transfer actions (see {@link ResourceManager#downloadResource(java.io.File, int)})
     * @param localFile File or folder on a local file system
     * @param flags     Resource download controlling flags
     * @throws InterruptedIOException Download was interrupted by hand
     * @throws ResourceException      On download process error
     */
    protected abstract void doDownload(File localFile, int flags) throws InterruptedIOException, ResourceException;

}
