/*
 * Keeps per-uid traffic totals as a stored baseline and turns each new reading into a stored diff
 * against it. Subclasses supply a snapshot through createSnapshot, which is then collected.
 * updateSnapshots drops readings whose uid -1 entry lacks a positive total. Otherwise, inside one
 * non-exclusive database transaction, it computes the per-uid diff, passes it to the strategy for
 * removed apps and tethering, stores it, and makes the reading the new baseline. refresh only
 * replaces the baseline, reset only drops the stored diff, and getDifference reads the stored diff
 * back.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.snapshot;

import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.datacollection.item.traffic.TrafficSnapshotStorage;
import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.TrafficDiffSnapshot;
import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.TrafficSnapshotV;
import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.ValRxTx;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.TemCalculateDiffStrategy;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SnapshotDiffBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotDiffBase.class);

    /**
     * Holds both the baseline snapshot and the stored diff; every read and write of traffic state
     * here goes through it.
     */
    private final TrafficSnapshotStorage storage;
    private final TemCalculateDiffStrategy temCalculateDiffStrategy;
    private final DatabaseHelper databaseHelper;

    protected SnapshotDiffBase(final TrafficSnapshotStorage storage, final TemCalculateDiffStrategy temCalculateDiffStrategy, final DatabaseHelper databaseHelper) {
        this.storage = storage;
        this.temCalculateDiffStrategy = temCalculateDiffStrategy;
        this.databaseHelper = databaseHelper;
    }

    /**
     * Synchronized, so two updates on the same instance cannot interleave reading and replacing
     * the baseline.
     */
    public synchronized void updateSnapshots() {
        final TrafficSnapshotV latestSnapshot = getCurrentSnapshot();

        Map<Integer, ValRxTx> results = latestSnapshot.getResults();

        // A rejected reading leaves both the baseline and the diff untouched, so the next valid
        // update diffs against the older baseline.
        if (isUsageSummaryInvalid(results)) {
            LOGGER.debug("current snapshot does not contain total device usage. returning without storing as this will corrupt data.");

            return;
        }

        // Reading the baseline, storing the diff and replacing the baseline run as one database
        // transaction.
        databaseHelper.getDatabase().runInTransactionNonExclusive(() -> {
            TrafficSnapshotV baselineSnapshot = storage.getBaselineSnapshot();

            // With no baseline yet, no diff is stored, and the latest snapshot only becomes the
            // first baseline.
            if (baselineSnapshot == null) {
                // first-time: baseline and diff to remain empty, but still snapshot hence below
            } else {
                // always update diff!
                final TrafficDiffSnapshot diff = calculateDiffSnapshot(baselineSnapshot, latestSnapshot);

                // account for removed apps and tethering traffic
                Set<Integer> sourceUids = results.keySet();
                // calculateDiffSnapshot loops only over uids in the latest snapshot, so uids found
                // only in the baseline are absent from it; this call gets the current uid set
                // together with the baseline and the diff.
                temCalculateDiffStrategy.calculateRemovedAppsDiff(sourceUids, baselineSnapshot, diff);
                temCalculateDiffStrategy.calculateTetheringDiff(baselineSnapshot, diff);

                storage.updateDiffTotalSnapshot(diff);
            }

            // Runs in both branches, so after every valid update the latest snapshot is the
            // baseline for the next one.
            updateStorageAndCacheWithLatestSnapshot(latestSnapshot);
        });
    }

    // entry -1 holds the total device usage
    private static boolean isUsageSummaryInvalid(final Map<Integer, ValRxTx> results) {
        // Boxed so the lookup matches the Integer map keys; a missing entry or a total of zero or
        // less counts as invalid.
        final Integer uidToCheck = -1;

        return !results.containsKey(uidToCheck) || results.get(uidToCheck).total() <= 0L;
    }

    public TrafficSnapshotV getDifference() {
        return storage.getDiffTotalSnapshot();
    }

    /**
     * Drops the stored diff only; the baseline stays, so the next update diffs from it.
     */
    public void reset() {
        storage.removeDiffTotalSnapshot();
    }

    /**
     * Replaces the baseline without computing a diff or checking the -1 entry, so usage between
     * the old baseline and now ends up in no diff.
     */
    public void refresh() {
        final TrafficSnapshotV currentSnapshot = getCurrentSnapshot();

        databaseHelper.getDatabase().runInTransactionNonExclusive(() -> updateStorageAndCacheWithLatestSnapshot(currentSnapshot));
    }

    protected abstract TrafficSnapshotV createSnapshot();

    /**
     * Diffs rx and tx separately for each uid of totalUsage. Example: baseline rx 200, tx 50 and
     * current rx 500, tx 40 give rx 300 and tx 0.
     */
    TrafficDiffSnapshot calculateDiffSnapshot(final TrafficSnapshotV baseline, final TrafficSnapshotV totalUsage) {
        final TrafficDiffSnapshot diff = new TrafficDiffSnapshot(totalUsage.getResults().size());

        for (Map.Entry<Integer, ValRxTx> entry : totalUsage.getResults().entrySet()) {
            final int uid = entry.getKey();

            final ValRxTx currentResults = totalUsage.at(uid);
            final ValRxTx previousResults = baseline.at(uid);

            diff.update(uid, diff(currentResults.rx(), previousResults.rx()), diff(currentResults.tx(), previousResults.tx()));
        }

        return diff;
    }

    private void updateStorageAndCacheWithLatestSnapshot(final TrafficSnapshotV latestSnapshot) {
        storage.removeBaselineSnapshot();
        storage.storeBaselineSnapshot(latestSnapshot);
    }

    private TrafficSnapshotV getCurrentSnapshot() {
        final TrafficSnapshotV snapshot = createSnapshot();

        collectSnapshot(snapshot);

        return snapshot;
    }

    protected void collectSnapshot(final TrafficSnapshotV snapshot) {
        snapshot.collectSnapshot();
    }

    /**
     * Example: current 500 and previous 200 give 300.
     */
    private static long diff(final long current, final long previous) {
        if (current < previous) {
            // counter went backwards since the last snapshot: report no usage
            return 0L;
        } else {
            return current - previous;
        }
    }
}
