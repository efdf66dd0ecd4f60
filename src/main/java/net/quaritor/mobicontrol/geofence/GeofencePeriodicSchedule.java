/*
 * Location schedule named "S_Android" plus its index, so index 0 gives "S_Android0"; the index is
 * also kept for getIdx.
 */
package net.quaritor.mobicontrol.geofence;

import net.quaritor.mobicontrol.location.LocationPeriodicSchedule;

/**
 * Location publication schedule.
 */
public class GeofencePeriodicSchedule extends LocationPeriodicSchedule {
    private final int idx;

    public GeofencePeriodicSchedule(int idx, long minTime, long minDistance, long maxTime) {
        super("S_Android" + idx, minTime, minDistance, maxTime);

        this.idx = idx;
    }

    public int getIdx() {
        return idx;
    }
}
