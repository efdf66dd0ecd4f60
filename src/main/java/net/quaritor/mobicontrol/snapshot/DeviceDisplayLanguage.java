/*
 * Reports the name of the default locale's language under DeviceDisplayLanguage.
 */
package net.quaritor.mobicontrol.snapshot;

import java.util.Locale;

import net.quaritor.mobicontrol.util.KeyValueString;

public class DeviceDisplayLanguage extends SnapshotItem {
    private static final String NAME = "DeviceDisplayLanguage";

    @Override
    public void add(final KeyValueString keyValueString) throws SnapshotItemException {
        // getDisplayLanguage names the language in the default locale itself, e.g. English for
        // en_US; the key is always written.
        keyValueString.addString(NAME, Locale.getDefault().getDisplayLanguage());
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
