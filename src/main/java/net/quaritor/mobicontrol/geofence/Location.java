/*
 * Read-only view of one position fix: coordinates, accuracy, time, altitude, speed, bearing and
 * provider.
 */
package net.quaritor.mobicontrol.geofence;

public interface Location {
    double getLatitude();

    double getLongitude();

    double getAccuracy();

    long getTime();

    double getAltitude();

    float getSpeed();

    float getBearing();

    String getProvider();

    boolean hasSpeed();
}
