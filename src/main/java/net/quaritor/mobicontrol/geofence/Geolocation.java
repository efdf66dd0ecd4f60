/*
 * Immutable latitude/longitude pair. fromNative copies only those two values out of a geofence
 * Location, dropping accuracy and time, and toString prints both.
 */
package net.quaritor.mobicontrol.geofence;

/**
 * A latitude and longitude pair; stored in settings as JSON.
 */
public class Geolocation {
    private final double latitude;
    private final double longitude;

    public Geolocation(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The processor uses this to store an accepted fix as the last position.
     */
    public static Geolocation fromNative(final Location location) {
        return new Geolocation(location.getLatitude(), location.getLongitude());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "Geolocation{" + latitude + ", " + longitude + '}';
    }
}
