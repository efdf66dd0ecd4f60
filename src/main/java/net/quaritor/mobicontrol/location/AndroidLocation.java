/*
 * Adapts an Android position fix to the agent's location interface by forwarding each getter to
 * the wrapped platform object, which is held by reference and read on each call.
 */
package net.quaritor.mobicontrol.location;

import net.quaritor.mobicontrol.geofence.Location;

/**
 * An Android position fix seen through the agent's {@link Location}.
 */
public class AndroidLocation implements Location {
    private final android.location.Location location;

    public AndroidLocation(final android.location.Location location) {
        this.location = location;
    }

    @Override
    public double getLatitude() {
        return location.getLatitude();
    }

    @Override
    public double getLongitude() {
        return location.getLongitude();
    }

    @Override
    public double getAccuracy() {
        // The platform reports accuracy as a float in metres; it is widened to double here.
        return location.getAccuracy();
    }

    @Override
    public long getTime() {
        return location.getTime();
    }

    @Override
    public double getAltitude() {
        return location.getAltitude();
    }

    @Override
    public float getSpeed() {
        return location.getSpeed();
    }

    @Override
    public float getBearing() {
        return location.getBearing();
    }

    @Override
    public String getProvider() {
        return location.getProvider();
    }

    @Override
    public boolean hasSpeed() {
        return location.hasSpeed();
    }

    @Override
    public String toString() {
        // Delegates to the platform's text form, so logs show the fix as Android prints it.
        return location.toString();
    }
}
