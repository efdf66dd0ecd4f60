/*
 * Holds string keys for remote control: a preferences name with its server-version key, and an
 * event name with its declined, stopped and started action values.
 */
package net.quaritor.remotecontrol;

public final class RemoteControlConstants {

    private RemoteControlConstants() {
    }

    public static final String RC_VERSION_PREF = "RCPrefs";
    public static final String RC_DS_VERSION_KEY = "server_version";

    public static final String RC_RV_EVENT = "RcRv";
    public static final String RC_RV_ACTION_DECLINED = "RcRvDeclined";
    public static final String RC_RV_ACTION_STOPPED = "RcRvStopped";
    public static final String RC_RV_ACTION_STARTED = "RcRvStarted";
}
