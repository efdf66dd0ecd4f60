/*
 * Corrects the removed-applications pseudo uid -4 in a traffic diff against the usage of
 * uninstalled uids found in a TrafficSnapshotV. calculateRemovedAppsDiff reads the -4 entry from
 * the diff. It sums every other uid in the snapshot that is missing from installedUids. It then
 * writes the subtractAbs result back under -4. This strategy leaves tethering alone.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.helpers;

import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.TrafficDiffSnapshot;
import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.TrafficSnapshotV;
import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.ValRxTx;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdvancedTemCalculateDiffStrategy implements TemCalculateDiffStrategy {
    private static final Logger LOGGER = LoggerFactory.getLogger(AdvancedTemCalculateDiffStrategy.class);

    @Override
    public void calculateRemovedAppsDiff(Set<Integer> installedUids, TrafficSnapshotV trafficSnapshot, TrafficDiffSnapshot snapshot) {
        final Map<Integer, ValRxTx> results = snapshot.getResults();
        // -4 is the pseudo uid that accumulates usage of removed applications
        final ValRxTx removedAppsUsage = results.get(-4);

        // The work is skipped when -4 is missing or its total is zero or below, so the
        // uninstalled-uid sum is computed only when there is removed-app usage to correct.
        if (removedAppsUsage != null && removedAppsUsage.total() > 0) {
            // Example: a -4 diff with total 500, and uninstalled uids 10071 and 10093 holding 100
            // and 150 in the snapshot, gives subtractAbs against a 250 total; the result
            // overwrites -4.
            final ValRxTx newUsage = removedAppsUsage.subtractAbs(getTotalDataUsedByUninstalledApps(installedUids, trafficSnapshot));

            results.put(-4, newUsage);

            LOGGER.debug("Removed apps diff changed and used {} since last collection", newUsage.total());
        } else {
            LOGGER.debug("Removed apps diff did not change. Nothing to calculate.");
        }
    }

    /**
     * Starts from a 0/0 pair, so an empty snapshot, or one where every uid is installed, returns
     * 0/0.
     */
    private static ValRxTx getTotalDataUsedByUninstalledApps(final Set<Integer> installedUids, final TrafficSnapshotV trafficSnapshot) {
        ValRxTx total = new ValRxTx(0, 0);

        for (Map.Entry<Integer, ValRxTx> entry : trafficSnapshot.getResults().entrySet()) {
            final Integer uid = entry.getKey();

            // The -4 check is needed because that pseudo uid would pass the not-installed test
            // whenever installedUids lacks it, and its own value would then be subtracted from
            // itself.
            if (!isRemovedAppsUid(uid) && appHasBeenUninstalled(installedUids, uid)) {
                final ValRxTx value = entry.getValue();
                LOGGER.debug("Uid = {} removed, had used {} till last collection", uid, value.total());
                total = total.add(value);
            }
        }
        return total;
    }

    private static boolean isRemovedAppsUid(final Integer uid) {
        return uid == -4;
    }

    private static boolean appHasBeenUninstalled(Set<Integer> installedUids, Integer uid) {
        return !installedUids.contains(uid);
    }

    /**
     * No tethering adjustment in this strategy; the diff is left unchanged.
     */
    @Override
    public void calculateTetheringDiff(TrafficSnapshotV trafficSnapshot, TrafficDiffSnapshot snapshot) {
    }
}
