package net.quaritor.mobicontrol.lockdown;

/**
 * Contains message bus constants for lockdown contract.
 */
public final class LockdownMessages {

    /**
     * Every message name starts with this prefix. For example, LOCKDOWN_AUTOLAUNCH is
     * "net.quaritor.mobicontrol.lockdown.autolaunch".
     */
    public static final String LOCKDOWN = "net.quaritor.mobicontrol.lockdown";
    public static final String LOCKDOWN_AUTOLAUNCH = LOCKDOWN + ".autolaunch";
    public static final String LOCKDOWN_WEBVIEW_REFRESH_NOTIFICATION_DIV = LOCKDOWN + ".webview.refresh.notification.div";
    public static final String LOCKDOWN_WEBVIEW_REFRESH = LOCKDOWN + ".webview.refresh";
    public static final String LOCKDOWN_KIOSK_REFRESH = LOCKDOWN + ".kiosk.refresh";
    public static final String LOCKDOWN_LOCK_TASK_ENTERING = LOCKDOWN + ".locktaskentering";
    public static final String LOCKDOWN_CONFIGURATION_IN_PROGRESS = LOCKDOWN + ".configuration.in.progress";

    private LockdownMessages() {
        // Class with constants only.
    }

    public static final class Actions {

        /**
         * Action values are plain strings and do not carry the LOCKDOWN prefix.
         */
        public static final String PROFILE_SWITCHED = "lockdown_profile_switched";
        public static final String START_RESTRICTION = "start_restriction";
        public static final String STOP_RESTRICTION = "stop_restriction";

        private Actions() {
            // Class with constants only.
        }
    }
}
