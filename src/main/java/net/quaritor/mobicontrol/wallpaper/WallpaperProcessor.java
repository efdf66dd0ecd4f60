/*
 * Carries out the apply, wipe and rollback steps of the wallpaper feature using the payload
 * storage and the wallpaper service. Apply writes the installed status only after every set call
 * has succeeded. Wipe acts only when that status is present, and it clears the status only after
 * the removal succeeds, so a failed removal leaves the status in place. Rollback runs the same
 * path as wipe.
 */
package net.quaritor.mobicontrol.wallpaper;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.processor.BaseAdminReportingFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureName;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.processor.ReportingFeatureTaskExecutor;
import net.quaritor.mobicontrol.reporting.PayloadType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies the wallpaper payload: the home screen wallpaper on both screens, then the lock screen's own when the
 * payload has a different one; wipe and rollback remove what the payload set.
 */
public class WallpaperProcessor extends BaseAdminReportingFeatureProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(WallpaperProcessor.class);

    private final WallpaperStorage storage;
    private final WallpaperManagerService wallpaperManagerService;

    @Inject
    public WallpaperProcessor(final AdminContext adminContext,
                              final ExecutionPipeline executionPipeline,
                              final ReportingFeatureTaskExecutor taskExecutor,
                              final WallpaperStorage storage,
                              final WallpaperManagerService wallpaperManagerService) {
        super(adminContext, executionPipeline, taskExecutor, storage);
        this.storage = storage;
        this.wallpaperManagerService = wallpaperManagerService;
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        final String home = storage.getHomeScreenWallpaperPath();
        // An empty home path means the payload has no wallpaper. Nothing is set and no installed
        // status is written, so a later wipe leaves the device alone.
        if (home.isEmpty()) {
            LOGGER.debug("No wallpaper in the payload");
            return;
        }
        try {
            // The home image is set on both screens first, so a payload without its own lock image
            // still covers the lock screen. The lock call then replaces only that screen.
            wallpaperManagerService.setWallpaper(home);
            if (storage.isLockScreenWallpaperPresent()) {
                wallpaperManagerService.setLockScreenWallpaper(storage.getLockScreenWallpaperPath());
            }
        } catch (final WallpaperManagerException e) {
            // Any failure stops before the status is written. This includes a lock screen failure
            // that comes after the home image was already set.
            throw new FeatureProcessorException(FeatureName.WALLPAPER, e);
        }
        storage.addProfileInstalledStatus();
    }

    @Override
    protected void doWipe() throws FeatureProcessorException {
        // Without the installed status, the device's current wallpaper is not touched.
        if (!storage.isProfileInstalled()) {
            return;
        }
        try {
            wallpaperManagerService.removeWallpaper();
        } catch (final WallpaperManagerException e) {
            throw new FeatureProcessorException(FeatureName.WALLPAPER, e);
        }
        storage.removeProfileInstalledStatus();
    }

    @Override
    protected void doRollback() throws FeatureProcessorException {
        // Rollback removes whatever an apply set, in the same way as a wipe.
        doWipe();
    }

    @Override
    protected PayloadType getPayloadType() {
        return PayloadType.WALLPAPER;
    }
}
