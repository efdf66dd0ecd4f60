package net.quaritor.mobicontrol.resource;

import java.io.File;
import java.net.URI;

import net.quaritor.mobicontrol.hardware.FreeSpaceChecker;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.resource.exception.NoImplementationResourceException;
import net.quaritor.mobicontrol.resource.exception.ResourceException;

/**
 * Used for source URI schemes without a real handler. Any download fails with
 * NoImplementationResourceException naming the scheme.
 */
class NullResourceManager extends BaseResourceManager {

    /**
     * Instantiates the null resource manager with the source of the resource.
     * 
     * @param sourceURI the source URI of the resource.
     * @param freeSpaceChecker checks free space
     * @param networkInfo network information
     */
    public NullResourceManager(URI sourceURI, FreeSpaceChecker freeSpaceChecker, NetworkInfo networkInfo) {
        super(sourceURI, freeSpaceChecker, networkInfo);
    }

    @Override
    protected void doDownload(File sourceURIStream, int bufferSize) throws ResourceException {
        throw new NoImplementationResourceException("No implementation for '" + getSourceURI().getScheme() + "' protocol.");
    }

    @Override
    protected void loadFileInformation(File targetMode, int bufferSize) throws ResourceException {
        // Sets a size of 0 so loading file information succeeds; the failure only comes at
        // download.
        setDownloadSize(0L);
    }

    @Override
    protected void beforeDownload(File targetFileName) {
        // Do nothing
    }

    @Override
    protected void afterDownload(File targetFileName) {
        // Do Nothing
    }
}
