/*
 * Macro internalsdcard that resolves to the mount point of the first SD card mount not matched by
 * RemovableSdCardMacro's removable predicate, with a trailing path separator added. isValid and
 * getValue each repeat the lookup through SdCardManager.
 */
package net.quaritor.mobicontrol.macro;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;
import net.quaritor.mobicontrol.util.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves to internal SD card path.
 */
class InternalSdCardMacro extends MacroItem {
    private static final Logger LOGGER = LoggerFactory.getLogger(InternalSdCardMacro.class);

    private final SdCardManager sdCardManager;

    @Inject
    /* package */ InternalSdCardMacro(final SdCardManager sdCardManager) {
        super("internalsdcard");
        this.sdCardManager = sdCardManager;
    }

    private SdCardMount getInternalMount() {
        try {
            // With a null default, find returns the first non-removable mount, or null when there
            // is none, so null covers both no mount and a failed lookup.
            return Iterables.find(sdCardManager.getMounts(),
                    Predicates.not(RemovableSdCardMacro.REMOVABLE_MOUNT_PREDICATE), null);
        } catch (SdCardException e) {
            LOGGER.error("Unable to resolve internalsdcard macro", e);
            return null;
        }
    }

    @Override
    public boolean isValid() {
        return getInternalMount() != null;
    }
    
    @Override
    public String getValue() {
        SdCardMount internal = getInternalMount();
        if(internal == null) {
            // A fixed marker string, not null, is returned here; isValid reports the same case as
            // false.
            return "INTERNAL_SDCARD_NOT_FOUND";
        }
        
        return FileUtils.addTrailingPathSeparator(internal.getMountPoint().toString());
    }
}
