package net.quaritor.mobicontrol.location;

import net.quaritor.mobicontrol.geofence.Location;

/**
 * A position fix delivered by an {@link LbsProvider}.
 */
public class LocationEvent {
    private final Location location;

    public LocationEvent(final Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
