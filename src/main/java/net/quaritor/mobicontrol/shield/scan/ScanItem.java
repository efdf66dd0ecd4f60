/*
 * Adds one snapshot entry: the last antivirus scan time in epoch milliseconds under the key
 * AntivirusLastScan, read from ScanStorage and excluded from partial snapshots.
 */
package net.quaritor.mobicontrol.shield.scan;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.Set;

import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueString;

public class ScanItem extends SnapshotItem {

    private static final String KEY = "AntivirusLastScan";
    private static final String NAME = "Scan";
    private final ScanStorage scanStorage;

    @Inject
    public ScanItem(final ScanStorage scanStorage) {
        this.scanStorage = scanStorage;
    }

    @Override
    public void add(KeyValueString keyValues) {
        // With no stored scan, ScanStorage yields the epoch Date, so the value written is 0.
        keyValues.addLong(KEY, scanStorage.getLastScanDate().getTime());
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Set<String> getKeys() {
        return Collections.singleton(KEY);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
