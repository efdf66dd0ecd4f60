package net.quaritor.mobicontrol.appops;

/**
 * Application permissions.
 */
public final class AppOpsPermissions {

    /**
     * Allows an application to draw windows on top of other applications.
     */
    public static final String DRAW_OVER_PERMISSION = "android.permission.SYSTEM_ALERT_WINDOW";

    /**
     * Kept private because the class only carries string constants.
     */
    private AppOpsPermissions() {

    }
}
