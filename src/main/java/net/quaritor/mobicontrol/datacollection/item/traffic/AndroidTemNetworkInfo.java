/*
 * Keeps the flags of the most recent connectivity or tethering change, written through the two
 * on…Change methods and read through the TemNetworkInfo getters. Each change sets its own pair and
 * clears the other pair, so at most one of the four turning flags is true at a time. All access is
 * synchronized, so a reader never sees a half-applied change.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import com.google.inject.Singleton;

/**
 * The state of the last network change the device reported: a cellular network that came up stays
 * "turning on" until the next change, so the traffic monitor's timer keeps taking snapshots meanwhile.
 */
@Singleton
public class AndroidTemNetworkInfo implements TemNetworkInfo {
    private boolean cellularTurningOn;
    private boolean cellularTurningOff;
    private boolean tetheringTurningOn;
    private boolean tetheringTurningOff;
    /**
     * Unlike the four turning flags, this keeps the last tethering state between broadcasts. A
     * repeated broadcast with the same state therefore sets neither tethering flag: active twice
     * in a row gives turning-on true, then both false.
     */
    private boolean tetheringActive;

    public synchronized void onConnectivityChange(final boolean cellular, final boolean connected) {
        // A change that is not cellular, such as Wi-Fi, clears both cellular flags.
        cellularTurningOn = cellular && connected;
        cellularTurningOff = cellular && !connected;
        tetheringTurningOn = false;
        tetheringTurningOff = false;
    }

    public synchronized void onTetheringChange(final boolean active) {
        cellularTurningOn = false;
        cellularTurningOff = false;
        // Example: tethering was active and the broadcast says inactive, so turning-on is false,
        // turning-off is true and the stored state becomes false.
        tetheringTurningOn = active && !tetheringActive;
        tetheringTurningOff = !active && tetheringActive;
        tetheringActive = active;
    }

    @Override
    public synchronized boolean isCellularTurningOff() {
        return cellularTurningOff;
    }

    @Override
    public synchronized boolean isCellularTurningOn() {
        return cellularTurningOn;
    }

    @Override
    public synchronized boolean isTetheringTurningOff() {
        return tetheringTurningOff;
    }

    @Override
    public synchronized boolean isTetheringTurningOn() {
        return tetheringTurningOn;
    }

    @Override
    public synchronized String toString() {
        return "TemNetworkInfo{cellularOn=" + cellularTurningOn + ", cellularOff=" + cellularTurningOff
                + ", tetheringOn=" + tetheringTurningOn + ", tetheringOff=" + tetheringTurningOff + '}';
    }
}
