/*
 * Adds the support info version held in SupportInfoSettingsStorage to every snapshot, partial ones
 * included, under the key "SupportInfo". When the stored version is empty, no entry is written.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.supportinfo.SupportInfoSettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * $SupportInfo
 */
public class SupportInfoVersion extends SnapshotItem {
    private static final String NAME = "SupportInfo";

    private final SupportInfoSettingsStorage storage;

    @Inject
    public SupportInfoVersion(final SupportInfoSettingsStorage storage) {
        this.storage = storage;
    }

    @Override
    public void add(KeyValueString keyValueString) {

        final String supportVersion = storage.getSupportVersion();
        // An empty stored version means the key is left out, not sent blank.
        if (!StringUtils.isEmpty(supportVersion)) {
            keyValueString.addString(NAME, supportVersion);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        // Included in partial snapshots, so the version goes out even on reduced updates.
        return true;
    }
}
