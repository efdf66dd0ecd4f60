/*
 * Fills the caller's map with an rx/tx byte pair for each installed uid, including uid 0. It then
 * adds the mobile totals under -1 and the tethering totals under -5. The uids come from
 * AppInfoHelper, and every value comes from the injected NetworkTrafficWrapper.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.helpers;

import com.google.inject.Inject;

import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.ValRxTx;

public class GenericTrafficSnapshotCollector implements TrafficSnapshotCollector {
    private final NetworkTrafficWrapper networkTrafficWrapper;
    private final AppInfoHelper appInfoHelper;

    @Inject
    public GenericTrafficSnapshotCollector(NetworkTrafficWrapper networkTrafficWrapper,
                                           AppInfoHelper appInfoHelper) {
        this.networkTrafficWrapper = networkTrafficWrapper;
        this.appInfoHelper = appInfoHelper;
    }

    @Override
    public void collectSnapshot(Map<Integer, ValRxTx> data, String telephonyActiveSubscriptionId, int count) {
        collectAppUsage(data);
        collectDeviceUsageSummary(data);
        collectTetheringUsage(data);
    }

    protected void collectAppUsage(Map<Integer, ValRxTx> data) {
        final Set<Integer> installedAppsUids = appInfoHelper.getInstalledAppsUidsForCurrentUser();

        for (int uid : installedAppsUids) {
            data.put(uid, new ValRxTx(networkTrafficWrapper.getUidRxBytes(uid), networkTrafficWrapper.getUidTxBytes(uid)));
        }
    }

    private void collectTetheringUsage(Map<Integer, ValRxTx> data) {
        final long tetheringRx = networkTrafficWrapper.getTetheringRxTotal();
        final long tetheringTx = networkTrafficWrapper.getTetheringTxTotal();

        // A negative rx or tx, possible because the base wrapper does not clamp tethering
        // counters, skips the -5 entry entirely.
        if (isValidRxTx(tetheringRx, tetheringTx)) {
            ValRxTx s = new ValRxTx(tetheringRx, tetheringTx);
            // stored under the tethering pseudo uid
            data.put(-5, s);
        }
    }

    private void collectDeviceUsageSummary(Map<Integer, ValRxTx> data) {
        final long deviceRx = networkTrafficWrapper.getMobileRxTotal();
        final long deviceTx = networkTrafficWrapper.getMobileTxTotal();

        // With the wrappers shown here, the mobile counters are already clamped, so this check
        // passes and -1 is written.
        if (isValidRxTx(deviceRx, deviceTx)) {
            ValRxTx s = new ValRxTx(deviceRx, deviceTx);
            // stored under the cellular sum pseudo uid
            data.put(-1, s);
        }
    }

    /**
     * Zero counts as valid; only a negative value on either side rejects the pair.
     */
    private static boolean isValidRxTx(long rx, long tx) {
        return rx >= 0 && tx >= 0;
    }
}
