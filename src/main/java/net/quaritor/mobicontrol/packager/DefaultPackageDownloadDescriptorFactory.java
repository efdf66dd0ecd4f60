package net.quaritor.mobicontrol.packager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;

/**
 * Download descriptors of the server's package list entries; a package is downloaded to the file the download
 * path gives for its name, as its package descriptor says.
 */
public class DefaultPackageDownloadDescriptorFactory implements PackageDownloadDescriptorFactory {
    private final Environment environment;

    @Inject
    public DefaultPackageDownloadDescriptorFactory(final Environment environment) {
        this.environment = environment;
    }

    @Override
    public PackageDownloadDescriptor create(final String name, final int startBlock, final int totalBlocks,
                                            final String containerId) {
        return new DefaultPackageDownloadDescriptor(name, environment.getPackageDownloadPath(name), startBlock,
                totalBlocks, containerId);
    }
}
