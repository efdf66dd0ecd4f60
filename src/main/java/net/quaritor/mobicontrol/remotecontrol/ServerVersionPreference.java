/*
 * Contract for storing, reading and removing a saved server version string.
 */
package net.quaritor.mobicontrol.remotecontrol;

public interface ServerVersionPreference {
    void storeVersion(String serverVersion);
    String readVersion();
    void removeVersion();
}
