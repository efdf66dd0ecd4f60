/*
 * Supplies the version name of the remote control build.
 */
package net.quaritor.remotecontrol;

public interface RemoteControlBuildConfigWrapper {
    String getVersionName();
}
