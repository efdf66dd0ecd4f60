package net.quaritor.mobicontrol.resource;

import java.io.File;

import net.quaritor.mobicontrol.resource.exception.ResourceException;

/**
 * This is public interface for resource manager. It provides reverse way to notify caller on different stage of
 * downloading. Caller needs to register several {@link ProgressHandler} when submitting download request. Resource
 * manager can then notify the progress by calling into methods of registered {@link ProgressHandler}s
 *
 */
public interface ResourceManager {
    /**
     * Resource manager notifies caller the downloading size through {@link ProgressHandler} before downloading takes
     * place. This allows caller to do proper preparation before downloading starts
     *
     * @return total download size of given resource <code>long</code>
     */
    long getDownloadSize();

    /**
     * Download resource from given source URI. This method does conversion if needed. It also checks free space before
     * actual download. It invokes {@link ProgressHandler} to notify caller certain stage during downloading
     *
     * @param destinationFile - downloading destination <code>File</code>.
     * @param timeout         - connection timeout <code>int</code>
     * @throws ResourceException <code>ResourceException</code>
     */
    void downloadResource(File destinationFile, int timeout) throws ResourceException;

    /**
     * @param progressHandler - caller implement progressHandler to get notified when download is in progress.
     * <code>ProgressHandler</code>
     */
    void addProgressHandler(ProgressHandler progressHandler);

    /**
     * Cancel current download if in progress.
     */
    void cancelDownload();
}
