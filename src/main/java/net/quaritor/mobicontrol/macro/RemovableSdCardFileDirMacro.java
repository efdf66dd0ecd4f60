/*
 * Expands %removablesdcard_agent_files_directory% to the first external files directory from the
 * SD card manager that sits on a removable mount, followed by a trailing path separator. isValid
 * and getValue each run the lookup again, so their results can differ if mounts change between the
 * calls. A failed lookup is logged and treated as finding no directory.
 */
package net.quaritor.mobicontrol.macro;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.util.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RemovableSdCardFileDirMacro extends MacroItem {
    private static final Logger LOGGER = LoggerFactory.getLogger(RemovableSdCardFileDirMacro.class);
    private final SdCardManager sdCardManager;


    @Inject
    RemovableSdCardFileDirMacro(final SdCardManager sdCardManager) {
        super("removablesdcard_agent_files_directory");
        this.sdCardManager = sdCardManager;
    }

    @Override
    public boolean isValid() {
        return getRemovableSDCardFileDir().isPresent();
    }

    @Override
    public String getValue() {
        final Optional<File> removableSDCardFileDir = getRemovableSDCardFileDir();
        if (!removableSDCardFileDir.isPresent()) {
            // A literal marker is returned instead of null, so the macro's position in the input
            // stays visible instead of disappearing.
            return "REMOVABLE_SDCARD_NOT_FOUND";
        }

        return FileUtils.addTrailingPathSeparator(removableSDCardFileDir.get().toString());
    }

    private Optional<File> getRemovableSDCardFileDir() {
        // pick the first external files directory that lies on a removable mount
        try {
            // Null entries are skipped, and the order of the returned directories decides which
            // removable one is chosen.
            for (File app_files_dir : sdCardManager.getExternalFilesDirs()) {
                if (app_files_dir != null && sdCardManager.isMountRemovable(app_files_dir)) {
                    return Optional.of(app_files_dir);
                }
            }
        } catch (SdCardException e) {
            LOGGER.error("Unable to resolve removablesdcard_agent_files_directory macro", e);
        }
        return Optional.absent();
    }
}
