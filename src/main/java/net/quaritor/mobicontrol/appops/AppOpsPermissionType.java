package net.quaritor.mobicontrol.appops;

/**
 * App ops codes of application permissions.
 */
@SuppressWarnings( "PMD.AvoidConstantsInterface" )
public final class AppOpsPermissionType {

    /**
     * Allows an application to write to settings.
     */
    public static final int OP_WRITE_SETTINGS = 23;

    /**
     * Allows an application to draw windows on top of other applications.
     */
    public static final int OP_SYSTEM_ALERT_WINDOW = 24;


    /**
     * Allows an application to collect usage statistics.
     */
    public static final int OP_USAGE_STATS = 43;

    /**
     * Allows an application to access all files using scoped directory access.
     */
    public static final int OP_MANAGE_EXTERNAL_STORAGE = 92;

    /**
     * Throwing here, instead of leaving the body empty, makes even reflective instantiation fail.
     * The class only holds integer app-op codes.
     */
    private AppOpsPermissionType() {
        throw new AssertionError("Suppress default constructor for noninstantiability");
    }
}
