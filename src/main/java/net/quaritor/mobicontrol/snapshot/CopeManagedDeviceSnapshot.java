/*
 * Supplies an EnterpriseSnapshot's package list from the COPE managed device profile service by
 * overriding getPackagesForSnapshot. The snapshot items, package descriptor storage and escaper
 * factory are passed unchanged to the superclass. Only the package source differs here; the
 * collection, diffing and serialization come from the superclass chain.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.cope.CopeManagedDeviceProfileService;
import net.quaritor.mobicontrol.packager.PackageDescriptor;
import net.quaritor.mobicontrol.packager.PackageDescriptorStorage;
import net.quaritor.mobicontrol.util.KeyValueStringUnicodeEscaperFactory;

/**
 * Enterprise snapshot that takes its packages from the COPE managed device profile service.
 */
public class CopeManagedDeviceSnapshot extends EnterpriseSnapshot {

    /**
     * Source of the package descriptors returned by getPackagesForSnapshot.
     */
    private final CopeManagedDeviceProfileService profileService;

    /**
     * The items come from the set bound with the SnapshotItems qualifier, as in other snapshots.
     */
    @Inject
    public CopeManagedDeviceSnapshot(@SnapshotItems Set<SnapshotItem> items,
                                     PackageDescriptorStorage pckbStorage,
                                     KeyValueStringUnicodeEscaperFactory keyValueStringUnicodeEscaperFactory,
                                     CopeManagedDeviceProfileService profileService) {
        super(items, pckbStorage, keyValueStringUnicodeEscaperFactory);
        this.profileService = profileService;
    }

    /**
     * Returns whatever list the profile service produces, with no filtering or copying here.
     */
    @Override
    protected List<PackageDescriptor> getPackagesForSnapshot() {
        return profileService.getPackagesForSnapshot();
    }
}
