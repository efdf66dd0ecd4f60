/*
 * Shared string keys for the kiosk: intent extras for auto-launch, launch-origin markers,
 * broadcast actions for orientation and admin mode, orientation values, and the URL schemes the
 * lockdown menu accepts.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

public final class KioskConstants {

    public static final String AUTO_LAUNCH_URI_EXTRA = "auto_launch_uri";
    public static final String PERFORM_AUTO_LAUNCH_EXTRA = "perform_auto_launch";
    public static final String ENABLE_AUTO_LAUNCH = "enable_auto_launch";

    /**
     * Key and value used as a pair: an extra named LAUNCH_FROM set to SOTI_KIOSK marks a launch
     * made from the kiosk.
     */
    public static final String LAUNCH_FROM = "LAUNCH_FROM";
    public static final String LAUNCH_FROM_SOTI_KIOSK = "SOTI_KIOSK";

    // action changing orientation globally
    public static final String ACTION_CHANGE_LOCKDOWN_ORIENTATION = "change.lockdown.orientation";
    public static final String ACTION_ADMIN_MODE = "lockdown.toggle.admin_mode";
    /**
     * The three accepted values carried with the orientation-change action.
     */
    public static final String ORIENTATION_UNSPECIFIED = "unspecified";
    public static final String ORIENTATION_PORTRAIT = "portrait";
    public static final String ORIENTATION_LANDSCAPE = "landscape";

    // supported lockdown menu url scheme
    public static final String URI_LAUNCHER_LAUNCH = "launch";
    /**
     * Variants of the "launch" scheme that add "always", "with recents", or both.
     */
    public static final String URI_LAUNCHER_LAUNCH_ALWAYS = "launchalways";
    public static final String URI_LAUNCHER_LAUNCH_WITH_RECENTS = "launchwithrecents";
    public static final String URI_LAUNCHER_LAUNCH_ALWAYS_WITH_RECENTS = "launchalwayswithrecents";

    private KioskConstants() {
    }
}
