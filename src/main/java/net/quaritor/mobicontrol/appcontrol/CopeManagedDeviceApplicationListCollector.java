package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.cope.CopeManagedDeviceProfileService;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * COPE {@link ApplicationListCollector} implementation. In contrast with no-op ApplicationListCollector implementation we have
 * method implementation for {@link #getInstalledApplicationsInfo()} here.
 */
public class CopeManagedDeviceApplicationListCollector implements ApplicationListCollector {

    /**
     * Failures from the profile service are logged here rather than rethrown.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedDeviceApplicationListCollector.class);

    private final CopeManagedDeviceProfileService copeManagedDeviceProfileService;

    /**
     * Create instance of {@link CopeManagedDeviceApplicationListCollector}
     *
     * @param copeManagedDeviceProfileService {@link CopeManagedDeviceProfileService} service instance
     */
    @Inject
    public CopeManagedDeviceApplicationListCollector(final CopeManagedDeviceProfileService copeManagedDeviceProfileService) {
        this.copeManagedDeviceProfileService = copeManagedDeviceProfileService;
    }

    /**
     * Get list of installed applications information.
     * If we have some error we will just return an empty list.
     *
     * @return list of installed applications information
     */
    @Override
    public List<String> getInstalledApplicationsInfo() {
        // A SnapshotItemException yields an empty list, so callers cannot tell a failed query from
        // a device with no applications.
        try {
            return copeManagedDeviceProfileService.getInstalledApplications();
        } catch (SnapshotItemException e) {
            LOGGER.error("", e);
        }
        return Collections.emptyList();
    }

    /**
     * Intentionally empty: this collector keeps no list of its own, so there is nothing to prepare
     * or refresh.
     */
    @Override
    public void initializeApplicationList() {
        // do nothing
    }

    @Override
    public void refreshAllInstalledApplications() {
        // do nothing
    }

}
