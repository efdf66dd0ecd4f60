/*
 * Adds one entry to a device snapshot: the time of the last quarantine clear, read from
 * QuarantineStorage as epoch milliseconds under the key LastEmptyQuarantine. It is left out of
 * partial snapshots.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.Set;

import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueString;

public class QuarantineSnapshotItem extends SnapshotItem {

    private static final String KEY = "LastEmptyQuarantine";
    private static final String NAME = "Quarantine";
    private final QuarantineStorage quarantineStorage;

    @Inject
    public QuarantineSnapshotItem(final QuarantineStorage quarantineStorage) {
        this.quarantineStorage = quarantineStorage;
    }

    @Override
    public void add(KeyValueString keyValues) {
        // When no clear was ever stored, the storage returns the epoch Date, so 0 is written
        // rather than the key being omitted.
        keyValues.addLong(KEY, quarantineStorage.getLastQuarantineClearDate().getTime());
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Set<String> getKeys() {
        // Must match the key written in add, since both use the same constant.
        return Collections.singleton(KEY);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
