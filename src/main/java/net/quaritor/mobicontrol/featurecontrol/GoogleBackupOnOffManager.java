/*
 * Switches Google backup on or off and reports whether it is enabled.
 */
package net.quaritor.mobicontrol.featurecontrol;

public interface GoogleBackupOnOffManager {

    void turnOnGoogleBackup();

    void turnOffGoogleBackup();

    boolean isBackupEnabled();
}
