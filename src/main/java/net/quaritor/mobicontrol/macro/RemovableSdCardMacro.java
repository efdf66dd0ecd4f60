/*
 * Expands %removablesdcard% to the mount point of the first removable mount reported by the SD
 * card manager, ending in a path separator, or to a fixed not-found marker. isValid and getValue
 * each query the mounts anew through getRemovableMount.
 */
package net.quaritor.mobicontrol.macro;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;
import net.quaritor.mobicontrol.util.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RemovableSdCardMacro extends MacroItem {
    /**
     * Null mounts never match, so a null element in the mount list is skipped instead of
     * dereferenced.
     */
    public static final Predicate<SdCardMount> REMOVABLE_MOUNT_PREDICATE = new Predicate<SdCardMount>() {
        @Override
        public boolean apply(final SdCardMount m) {
            return m != null && m.isRemovable();
        }
    };
    private static final Logger LOGGER = LoggerFactory.getLogger(RemovableSdCardMacro.class);
    private final SdCardManager sdCardManager;

    @Inject
    RemovableSdCardMacro(final SdCardManager sdCardManager) {
        super("removablesdcard");
        this.sdCardManager = sdCardManager;
    }

    private SdCardMount getRemovableMount() {
        try {
            // With a default of null, Iterables.find returns null when no mount matches. An
            // SdCardException is logged and also ends in null, so callers cannot tell the two
            // cases apart.
            return Iterables.find(sdCardManager.getMounts(), REMOVABLE_MOUNT_PREDICATE, null);
        } catch (SdCardException e) {
            LOGGER.error("Unable to resolve removablesdcard macro", e);
        }
        return null;
    }

    @Override
    public boolean isValid() {
        return getRemovableMount() != null;
    }

    @Override
    public String getValue() {
        final SdCardMount removableMount = getRemovableMount();
        if (removableMount == null) {
            return "REMOVABLE_SDCARD_NOT_FOUND";
        }
        return FileUtils.addTrailingPathSeparator(removableMount.getMountPoint().toString());
    }

}
