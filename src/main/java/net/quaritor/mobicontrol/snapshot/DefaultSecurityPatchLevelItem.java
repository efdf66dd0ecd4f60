/*
 * Reports the build security patch level from the ro.build.version.security_patch system property
 * under BuildSecurityPatch, and is sent only when it changes.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.SystemPropertyUtils;

/**
 * Provides a default implementation of device build security patch
 */
public class DefaultSecurityPatchLevelItem extends SnapshotItem {

    /**
     * Protected so subclasses can read the same key; it is the key used by add and getName.
     */
    protected static final String NAME = "BuildSecurityPatch";

    @Override
    public void add(KeyValueString keyValueString) throws SnapshotItemException {
        // When the property lookup returns no value, nothing is added and getSystemSnapshot shows
        // not_available.
        Optional<String> softwareVersion = SystemPropertyUtils.getPropertyInfo("ro.build.version.security_patch");
        if (softwareVersion.isPresent()) {
            keyValueString.addString(NAME, softwareVersion.get());
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
