/*
 * Abstraction for creating cellular traffic snapshots, implemented by
 * GenericTrafficSnapshotFactory.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.factory;

import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.TrafficCellularSnapshot;

public interface TrafficSnapshotFactory {

    TrafficCellularSnapshot createCellularSnapshot();
}
