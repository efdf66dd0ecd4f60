/*
 * Contract for turning stored traffic data into a SotiDataBuffer tagged with an interface type,
 * and for wiping that data.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.helpers;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectorException;

public interface TemDataOperationsWrapper {
    SotiDataBuffer serializeTemData(NetworkInterfaceType currentInterfaceType) throws CollectorException;

    void clearTemData();
}
