/*
 * Single-method callback that hands a TemNetworkInfo to implementers through handleIntent.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.helpers;

import net.quaritor.mobicontrol.datacollection.item.traffic.TemNetworkInfo;

public interface NetworkChangeListener {
    void handleIntent(TemNetworkInfo netInfo);
}
