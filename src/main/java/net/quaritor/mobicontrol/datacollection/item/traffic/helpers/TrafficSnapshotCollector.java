/*
 * Fills a caller-supplied map from uid to rx/tx; the generic implementation ignores the
 * subscription id and count.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.helpers;

import java.util.Map;

import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.ValRxTx;

public interface TrafficSnapshotCollector {

    void collectSnapshot(Map<Integer, ValRxTx> data, String telephonyActiveSubscriptionId, int count);
}
