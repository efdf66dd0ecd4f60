/*
 * Shared script constants: a user-script name, log messages for received wipe and reboot commands,
 * a toggle key, and default timeouts of 30000 ms per job and 300000 ms per scope.
 */
package net.quaritor.mobicontrol.script;

import java.util.concurrent.TimeUnit;

public final class ScriptConstants {
    /**
     * Private constructor; all members are static.
     */
    private ScriptConstants() {
    }

    public static final String USER_SCRIPT = "UserScript";
    public static final String JAVASCRIPT_LOG_WIPE_COMMAND_RECEIVED = "Wipe command received";
    public static final String JAVASCRIPT_LOG_REBOOT_COMMAND_RECEIVED = "Reboot command received";
    public static final String JAVASCRIPT_LOG_WIPE_WITH_PROTECTION_DATA_COMMAND_RECEIVED = "Wipe with protection data command received";
    public static final String JAVASCRIPT_LOG_WIPE_WORK_PROFILE_COMMAND_RECEIVED = "Wipe work profile command received";
    public static final String UPCOMING_VERSION_TOGGLE_KEY = "upcomingJsApiVersion";

    /**
     * Default Timeout for a Job to complete execution
     */
    public static final long DEFAULT_JOB_TIMEOUT_IN_MILLIS = TimeUnit.SECONDS.toMillis(30);

    /**
     * Default Timeout for Scope execution.
     */
    public static final long DEFAULT_SCOPE_TIMEOUT_IN_MILLIS = TimeUnit.MINUTES.toMillis(5);
}
