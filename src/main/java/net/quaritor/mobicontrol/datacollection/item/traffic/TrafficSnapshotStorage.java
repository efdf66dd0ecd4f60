/*
 * Persists two per-uid traffic snapshots, a baseline and an accumulated diff total, as settings
 * sections, and records each creation and deletion in the audit log. saveSnapshot writes one entry
 * per uid with a non-zero total, and loadSnapshot parses those entries back into a
 * TrafficStorageSnapshot. Each store first deletes the existing section, then writes it, then
 * audits the new content. updateDiffTotalSnapshot reads the stored total, adds the new per-uid
 * values to it and rewrites the whole section.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.TrafficDiffSnapshot;
import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.TrafficSnapshotV;
import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.TrafficStorageSnapshot;
import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.ValRxTx;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.ParseUtils;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrafficSnapshotStorage {

    private static final Logger LOGGER = LoggerFactory.getLogger(TrafficSnapshotStorage.class);

    /**
     * These names serve both as settings section names and as the labels passed to the audit log.
     */
    private static final String DIFF_BASELINE_SNAPSHOT = "TemBaseline";
    public static final String DIFF_TOTAL_SNAPSHOT = "TemDiffTotal";

    /**
     * Positions within the comma-separated "uid,rx,tx" value that saveSnapshot writes and
     * loadSnapshot splits.
     */
    private static final int UID_ITEM = 0;
    private static final int RX_ITEM = 1;
    private static final int TX_ITEM = 2;
    private final SettingsStorage settingsStorage;
    private final TemAuditLogStorage temAuditLogStorage;
    private final DatabaseHelper databaseHelper;

    @Inject
    public TrafficSnapshotStorage(final SettingsStorage settingsStorage,
                                  final TemAuditLogStorage temAuditLogStorage,
                                  final DatabaseHelper databaseHelper) {
        this.settingsStorage = settingsStorage;
        this.temAuditLogStorage = temAuditLogStorage;
        this.databaseHelper = databaseHelper;
    }

    public void clear() {
        // Both section deletions and their audit records are made inside one transaction call on
        // the database.
        databaseHelper.getDatabase().runInTransactionNonExclusive(() -> {
            removeBaselineSnapshot();
            removeDiffTotalSnapshot();
        });
    }

    public void removeBaselineSnapshot() {
        // The deletion is audited on every call, whether or not anything was stored.
        settingsStorage.deleteSection(DIFF_BASELINE_SNAPSHOT);
        temAuditLogStorage.recordTemSnapshotDeletion(DIFF_BASELINE_SNAPSHOT);
    }

    public void storeBaselineSnapshot(final TrafficSnapshotV baseSnapshot) {
        // Deleting first leaves the section holding only the uids written by saveSnapshot below,
        // so uids from an older baseline are not carried over.
        removeBaselineSnapshot();
        saveSnapshot(DIFF_BASELINE_SNAPSHOT, baseSnapshot);
        temAuditLogStorage.recordTemSnapshotCreation(DIFF_BASELINE_SNAPSHOT, baseSnapshot);
    }

    public TrafficSnapshotV getBaselineSnapshot() {
        // Returns null when nothing is stored for the baseline.
        return loadSnapshot(DIFF_BASELINE_SNAPSHOT);
    }

    public void removeDiffTotalSnapshot() {
        settingsStorage.deleteSection(DIFF_TOTAL_SNAPSHOT);
        temAuditLogStorage.recordTemSnapshotDeletion(DIFF_TOTAL_SNAPSHOT);
    }

    // Update Total diff
    public void updateDiffTotalSnapshot(final TrafficSnapshotV newSnapshot) {
        // Load so that we can update it
        TrafficDiffSnapshot diffTotal = loadSnapshot(DIFF_TOTAL_SNAPSHOT);
        // The first update, or the first after a removal, starts from an empty total.
        if (diffTotal == null) {
            diffTotal = new TrafficStorageSnapshot(100);
        }

        for (final Map.Entry<Integer, ValRxTx> snapshot : newSnapshot.getResults().entrySet()) {
            final ValRxTx snapshotVal = snapshot.getValue();
            // A uid already in the total is summed. For example, a stored (500,200) plus a new
            // (50,30) gives (550,230). Uids present only in the stored total keep their values
            // unchanged.
            if (diffTotal.getResults().containsKey(snapshot.getKey())) {
                final ValRxTx nextSnapshotVal = snapshotVal.add(diffTotal.getResults().get(snapshot.getKey()));
                diffTotal.update(snapshot.getKey(), nextSnapshotVal.rx(), nextSnapshotVal.tx());
            } else {
                diffTotal.update(snapshot.getKey(), snapshotVal.rx(), snapshotVal.tx());
            }
        }

        // Save it
        removeDiffTotalSnapshot();
        // The whole accumulated map is rewritten, except that saveSnapshot drops uids whose rx+tx
        // is 0.
        saveSnapshot(DIFF_TOTAL_SNAPSHOT, diffTotal);
        temAuditLogStorage.recordTemSnapshotCreation(DIFF_TOTAL_SNAPSHOT, diffTotal);
    }

    public TrafficDiffSnapshot getDiffTotalSnapshot() {
        return loadSnapshot(DIFF_TOTAL_SNAPSHOT);
    }

    /**
     * Builds a snapshot from every key in the section. Entries with an empty value are skipped.
     * Entries where any of the three fields fails to parse are logged and left out.
     */
    protected synchronized TrafficDiffSnapshot loadSnapshot(final String settingssectionName) {

        final SettingsStorageSection section = settingsStorage.getSection(settingssectionName);

        final Set<String> setValues = section.keySet();

        TrafficDiffSnapshot output = new TrafficStorageSnapshot(setValues.size());

        for (final String inputKey : setValues) {
            // A missing string value is treated as empty and skipped.
            String inputVal = section.get(inputKey).getString().or("");
            if (!StringUtils.isEmpty(inputVal)) {
                String[] vals = inputVal.split(",");

                Optional<Integer> uid = ParseUtils.parseInteger(vals[UID_ITEM]);
                Optional<Long> rx = ParseUtils.parseLong(vals[RX_ITEM]);
                Optional<Long> tx = ParseUtils.parseLong(vals[TX_ITEM]);

                if (uid.isPresent() && rx.isPresent() && tx.isPresent()) {
                    output.update(uid.get(), rx.get(), tx.get());
                } else {
                    LOGGER.error("Problem parsing one or more values:  {} - {} - {}", vals[UID_ITEM], vals[RX_ITEM], vals[TX_ITEM]);
                }

            }
        }

        // Null means the section has no entries. A section whose entries all failed to parse still
        // returns an empty snapshot.
        if (section.size() > 0 ) {
            return output;
        } else {
            return null;
        }

    }

    /**
     * Creates a new section rather than editing the stored one. For example, uid 10123 with rx
     * 4096 and tx 512 becomes key "key10123" with value "10123,4096,512". Zero-total uids are not
     * written, so after loading they are absent and at() returns ZERO_VAL.
     */
    protected synchronized void saveSnapshot(final String settingsStorageSection, final TrafficSnapshotV storageSnapshot) {

        final SettingsStorageSection section = new SettingsStorageSection(settingsStorageSection);

        final Map<Integer, ValRxTx> results = storageSnapshot.getResults();

        final StringBuilder sbValue = new StringBuilder();
        final StringBuilder sbKey = new StringBuilder();

        for(Map.Entry<Integer, ValRxTx> entry : results.entrySet()) {
            final ValRxTx stats = entry.getValue();

            // ValRxTx clamps both parts at zero, so a positive total means rx or tx is non-zero.
            if (stats.total() > 0) {
                // Both builders are reused across entries and must be reset before each one.
                sbValue.setLength(0);
                sbValue.append(entry.getKey());
                sbValue.append(',');
                sbValue.append(stats.rx());
                sbValue.append(',');
                sbValue.append(stats.tx());
                sbKey.setLength(0);
                sbKey.append("key");
                sbKey.append(entry.getKey());
                section.put(sbKey.toString(), StorageValue.fromString(sbValue.toString()));
            }
        }

        settingsStorage.setSection(section);
    }

}
