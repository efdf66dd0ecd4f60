/*
 * The device snapshot that Guice assembles from the annotated set of snapshot items, which
 * BaseSnapshot handles. It adds the list of installed packages. To serialize those packages, it
 * asks the package storage for the installed descriptors and writes a count followed by one name
 * and version pair per package.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.packager.PackageDescriptor;
import net.quaritor.mobicontrol.packager.PackageDescriptorStorage;
import net.quaritor.mobicontrol.util.KeyValueStringUnicodeEscaperFactory;

/**
 * The device snapshot: the bound snapshot items, followed on the wire by the packages the agent installed.
 */
public class EnterpriseSnapshot extends BaseSnapshot {
    private final PackageDescriptorStorage packageDescriptorStorage;

    @Inject
    public EnterpriseSnapshot(@SnapshotItems final Set<SnapshotItem> items,
                              final PackageDescriptorStorage packageDescriptorStorage,
                              final KeyValueStringUnicodeEscaperFactory keyValueStringUnicodeEscaperFactory) {
        super(items, keyValueStringUnicodeEscaperFactory);
        this.packageDescriptorStorage = packageDescriptorStorage;
    }

    /**
     * Writes the number of packages, then each package's name and version.
     */
    @Override
    public void serializeInstalledPackages(final SotiDataBuffer dataBuffer) throws IOException {
        // The list is fetched once, so the count written next matches the number of pairs that
        // follow, even if storage changes during the write.
        final List<PackageDescriptor> packages = getPackagesForSnapshot();
        dataBuffer.writeInt(packages.size());
        for (final PackageDescriptor descriptor : packages) {
            dataBuffer.writeString(descriptor.getName());
            final String version = descriptor.getPackageVersion();
            // A missing version is written as an empty string, so every package always takes
            // exactly two strings on the wire. For example, a package with no version gives its
            // name, then "".
            dataBuffer.writeString(version == null ? "" : version);
        }
    }

    /**
     * Protected hook that subclasses can override to change which packages go into the snapshot.
     * By default the storage decides what counts as installed.
     */
    protected List<PackageDescriptor> getPackagesForSnapshot() {
        return packageDescriptorStorage.findInstalled();
    }
}
