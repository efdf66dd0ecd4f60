/*
 * Message-bus destination and action strings for the shared-device feature, kept in two constant
 * holders that cannot be instantiated. SharedDeviceManager publishes USER_LOGIN_STATUS_CHANGED
 * with one of the actions, and CookieTracker listens on that destination and on
 * CONFIGURATION_CHANGED.
 */
package net.quaritor.mobicontrol.shareddevice;

public final class SharedDeviceMessages {

    private SharedDeviceMessages() {
    }

    public static final class Destinations {
        /**
         * Sent without an action by configurationWritten when storage reports an authentication
         * error.
         */
        public static final String USER_AUTH_ERROR = "net.quaritor.mobicontrol.multiuser.user_ldap_error";
        public static final String USER_LOGIN_STATUS_CHANGED = "net.quaritor.mobicontrol.multiuser.user_login_status_changed";
        /**
         * SharedDeviceManager.configurationWritten subscribes here to detect changes in login
         * status.
         */
        public static final String CONFIGURATION_WRITTEN = "net.quaritor.mobicontrol.multiuser.configuration_written";
        public static final String CONFIGURATION_CHANGED = "net.quaritor.mobicontrol.multiuser.configuration_changed";
        public static final String SHARED_DEVICE_LOGOUT = "net.quaritor.mobicontrol.multiuser.shared_device_logout";
        public static final String SHARED_DEVICE_WIPE = "net.quaritor.mobicontrol.multiuser.shared_device_wipe";
        private Destinations() {
        }
    }

    public static final class Actions {
        /**
         * Sent when the stored status changes to 1.
         */
        public static final String LOGGED_IN = "logged_in";
        public static final String LOGGED_OUT = "logged_out";
        /**
         * Sent when the status leaves 2 for any value other than 1.
         */
        public static final String LOGIN_FAILED = "login_failed";
        private Actions() {
        }
    }
}
