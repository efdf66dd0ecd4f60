/*
 * Network rule that NetworkFilterManager consults; the manager calls wipe on agent wipe.
 */
package net.quaritor.mobicontrol.network;

public interface NetworkFilter {

    boolean isCurrentNetworkAllowed();

    void wipe();

}
