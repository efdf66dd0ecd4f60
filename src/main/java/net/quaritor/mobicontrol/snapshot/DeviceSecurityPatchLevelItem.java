/*
 * Replaces the system-property lookup of DefaultSecurityPatchLevelItem with the patch version from
 * BuildInformation. It keeps the same key, name and non-partial flag.
 */
package net.quaritor.mobicontrol.snapshot;

import javax.inject.Inject;

import net.quaritor.mobicontrol.util.BuildInformation;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Provides the device build security patch from {@link BuildInformation}.
 */
public class DeviceSecurityPatchLevelItem extends DefaultSecurityPatchLevelItem {

    /**
     * Holds the same value as the superclass key, so both classes report under one key.
     */
    private static final String NAME = "BuildSecurityPatch";

    private final BuildInformation buildInformation;

    @Inject
    public DeviceSecurityPatchLevelItem(BuildInformation buildInformation) {
        this.buildInformation = buildInformation;
    }

    @Override
    public void add(KeyValueString keyValueString) {
        // Always writes the key from BuildInformation, with no presence check, unlike the
        // superclass.
        keyValueString.addString(NAME, buildInformation.getSecurityPatchVersion());
    }
}
