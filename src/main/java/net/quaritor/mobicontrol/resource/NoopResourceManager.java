/*
 * Stands in for URI schemes that have no download implementation: loading file information reports
 * a size of 0 without any network access, and any download attempt throws
 * NoImplementationResourceException naming the scheme.
 */
package net.quaritor.mobicontrol.resource;

import java.io.File;
import java.net.URI;

import net.quaritor.mobicontrol.hardware.FreeSpaceChecker;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.resource.exception.NoImplementationResourceException;
import net.quaritor.mobicontrol.resource.exception.ResourceException;

class NoopResourceManager extends BaseResourceManager {
    public NoopResourceManager(final URI sourceURI, final FreeSpaceChecker freeSpaceChecker, final NetworkInfo networkInfo) {
        super(sourceURI, freeSpaceChecker, networkInfo);
    }

    @Override
    protected void doDownload(final File destFile, final int timeout) throws ResourceException {
        // The message includes the URI scheme, so callers can see which protocol has no support.
        throw new NoImplementationResourceException("No implementation for '" + getSourceURI().getScheme() + "' protocol.");
    }

    @Override
    protected void loadFileInformation(final File destFile, final int timeout) throws ResourceException {
        // A size of 0 is recorded directly, without opening any connection.
        setDownloadSize(0);
    }

    @Override
    protected void beforeDownload(final File destFile) {
    }

    @Override
    protected void afterDownload(final File destFile) {
    }

}
