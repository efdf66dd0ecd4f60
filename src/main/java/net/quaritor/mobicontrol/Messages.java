/*
 * Holds only string constants, with no state or behaviour. Destinations holds dotted names, mostly
 * under net.quaritor.mobicontrol., and Actions holds short lowercase words. Each field is a
 * compile-time constant, so Java copies its value into every class that reads it, and changing a
 * value reaches a caller only once that caller is recompiled. For the same reason the values can
 * serve as switch case labels. Separate constants do not always carry separate values, and several
 * values are prefixes of others, so exact equality is the only comparison that tells every entry
 * apart.
 */
package net.quaritor.mobicontrol;

/**
 * Application messages.
 */
public final class Messages {

    /**
     * The private constructor leaves no way to create an instance, so the fields are only reached
     * statically as Messages.Destinations.X or Messages.Actions.X.
     */
    private Messages() {
    }

    /**
     * Each value is a full dotted name. Blank lines group related entries, but no code enforces
     * that grouping, and a value's segments do not always follow its constant's name.
     */
    public static final class Destinations {
        private Destinations() {
        }

        /**
         * This value is a prefix of PACKAGE_INSTALLED_MDM's value, which only adds ".mdm", so a
         * startsWith test on it also accepts the MDM variant. The same holds for
         * PACKAGE_UNINSTALLED and PACKAGE_UNINSTALLED_MDM.
         */
        public static final String PACKAGE_INSTALLED = "net.quaritor.mobicontrol.PACKAGE_INSTALLED";
        public static final String PACKAGE_UNINSTALLED = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED";
        public static final String PACKAGE_INSTALLED_MDM = "net.quaritor.mobicontrol.PACKAGE_INSTALLED.mdm";
        public static final String PACKAGE_UNINSTALLED_MDM = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED.mdm";
        public static final String PACKAGE_CHANGED = "net.quaritor.mobicontrol.PACKAGE_CHANGED";
        public static final String PACKAGE_STATUS_UPDATED = "net.quaritor.mobicontrol.PACKAGE_STATUS_UPDATED";
        /**
         * The value's last segment is BLOCK_UNINSTALL, without the PACKAGE_ part of the constant
         * name, so searching logs for the constant name will not find the raw string.
         */
        public static final String PACKAGE_BLOCK_UNINSTALL = "net.quaritor.mobicontrol.BLOCK_UNINSTALL";
        /**
         * The policy values use lowercase hyphenated segments. The profile variants insert
         * "profile." before the last segment, so neither the applied nor the cleared pair has one
         * value as a prefix of the other.
         */
        public static final String PASSWORD_POLICY_APPLIED = "net.quaritor.mobicontrol.password-policy-applied";
        public static final String PROFILE_PASSWORD_POLICY_APPLIED = "net.quaritor.mobicontrol.profile.password-policy-applied";
        public static final String PASSWORD_POLICY_CLEARED = "net.quaritor.mobicontrol.password-policy-cleared";
        public static final String PROFILE_PASSWORD_POLICY_CLEARED = "net.quaritor.mobicontrol.profile.password-policy-cleared";
        /**
         * This value starts with net.quaritor.ssl. rather than net.quaritor.mobicontrol., so it
         * falls outside any check on the common prefix.
         */
        public static final String SSL_USER_AUTH_MODE = "net.quaritor.ssl.USER_AUTH_MODE";
        public static final String AUTH_LOGIN_PASSWORD_DIALOG_ACTION = "net.quaritor.mobicontrol.AUTH_LOGIN_PASSWORD_DIALOG_ACTION";
        public static final String AUTH_DIALOG_COMPLETION = "net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED";
        /**
         * This value sits under an auth. segment, while DISMISS_DIALOG and the two AUTH_ entries
         * above do not, so the dialog-related names share no single prefix.
         */
        public static final String SHOW_DIALOG = "net.quaritor.mobicontrol.auth.dialog";
        public static final String DISMISS_DIALOG = "net.quaritor.mobicontrol.DIALOG_DISMISSED";
        public static final String SERVER_UPGRADED = "net.quaritor.mobicontrol.SERVER_UPGRADED";
        public static final String AGENT_UPGRADED = "net.quaritor.mobicontrol.AGENT_UPGRADED";
        public static final String PULSE_MSG_RECEIVED = "net.quaritor.mobicontrol.PULSE_MSG_RECEIVED";
        /**
         * This value is a prefix of AGENT_UPGRADED's value: "...AGENT_UPGRADE" plus "D" gives
         * "...AGENT_UPGRADED". A startsWith test on this entry would therefore match both.
         */
        public static final String AGENT_UPGRADE = "net.quaritor.mobicontrol.AGENT_UPGRADE";
        public static final String OS_UPGRADE = "net.quaritor.mobicontrol.OS_UPGRADE";
        public static final String RC_SESSION_START = "net.quaritor.mobicontrol.RC_SESSION_START";
        public static final String RC_SESSION_END = "net.quaritor.mobicontrol.RC_SESSION_END";
        /**
         * The broadcast group shares the ...mobicontrol.BroadcastReceiver. prefix.
         * WIFI_STATE_CHANGED_ACTION and WIFI_802_ACTION further down also carry it, even though
         * they sit far from this group.
         */
        public static final String BROADCAST_NETWORK_STATE_CHANGED = "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED";
        public static final String BROADCAST_NETWORK_STATE_RSSI_CHANGED = "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_RSSI_CHANGED";
        public static final String BROADCAST_SIGNAL_STRENGTH_CHANGED = "net.quaritor.mobicontrol.BroadcastReceiver.SIGNAL_STRENGTH_CHANGED";
        public static final String BROADCAST_SIM_STATE_CHANGED = "net.quaritor.mobicontrol.BroadcastReceiver.SIM_STATE_CHANGED";
        public static final String BROADCAST_BOOT_COMPLETE = "net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE";
        public static final String BROADCAST_USER_PRESENT = "net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT";
        public static final String BROADCAST_SHUTDOWN = "net.quaritor.mobicontrol.BroadcastReceiver.SHUTDOWN";
        public static final String BROADCAST_PACKAGE_INSTALLED = "net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED";
        /**
         * This value and the next do not start with "net.quaritor.mobicontrol.BroadcastReceiver.", the
         * prefix shared by the surrounding broadcast names. Any grouping of broadcasts by that
         * prefix would leave these two out.
         */
        public static final String BROADCAST_PACKAGE_UNINSTALLED = "Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED";
        public static final String BROADCAST_PACKAGE_CHANGED = "Messages.Destinations.BROADCAST_PACKAGE_CHANGED";
        public static final String BROADCAST_MEDIA_MOUNTED = "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_MOUNTED";
        public static final String BROADCAST_MEDIA_UNMOUNTED = "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_UNMOUNTED";
        public static final String BROADCAST_MEDIA_SCAN_COMPLETED = "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_SCAN_COMPLETED";
        public static final String BROADCAST_SCREEN_ON = "net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_ON";
        public static final String BROADCAST_SCREEN_OFF = "net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF";
        /**
         * The entries named COMMMGR_ do not agree on a namespace. This one uses comm.MCCommMgr.,
         * ENROLLMENT_OK has no comm. segment at all, and the other three use comm.
         */
        public static final String COMMMGR_CONFIG_DEVICE_READY = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY";
        public static final String ERROR_MESSAGE_RECEIVED = "net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED";
        public static final String COMMMGR_ENROLLMENT_OK = "net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK";
        public static final String COMMMGR_ENROLLMENT_FAILED = "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_FAILED";
        public static final String COMMMGR_ENROLLMENT_MISMATCHED = "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_MISMATCHED";
        /**
         * The value spells COMGR_ with a single M, unlike the three Ms in the constant name, so a
         * search on either spelling alone misses the other.
         */
        public static final String COMMMGR_MESSAGE_RECEIVED = "net.quaritor.mobicontrol.comm.COMMGR_MESSAGE_RECEIVED";

        /**
         * Both this value and SYSTEM_SHUT_DOWN's sit under service., with the last segment
         * differing in case, "Control" against "shut_down".
         */
        public static final String SERVICE_COMMAND = "net.quaritor.mobicontrol.service.Control";
        public static final String LAUNCHER_CHANGE_COMPLETED = "net.quaritor.mobicontrol.LAUNCHER_CHANGE_COMPLETED";
        public static final String USB_UNPLUGGED = "net.quaritor.mobicontrol.USB_UNPLUGGED";
        public static final String CHARGER_UNPLUGGED = "net.quaritor.mobicontrol.CHARGER_UNPLUGGED";
        public static final String EFOTA_UPDATE_VERSION_RESULT = "net.quaritor.mobicontrol.efota.update.version.result";
        /**
         * This value and MODE_SWITCH share the admin.progress. prefix.
         */
        public static final String PROGRESS_COMPLETE = "net.quaritor.mobicontrol.admin.progress.COMPLETE";
        public static final String MODE_SWITCH = "net.quaritor.mobicontrol.admin.progress.MODE_SWITCH";

        /**
         * The device-administrator entries use camelCase last segments under admin. The onEnable
         * values are not prefixes of one another, because each continues past "onEnable" with
         * different letters.
         */
        public static final String DEVICE_ADMINISTRATOR_ON_ENABLED = "net.quaritor.mobicontrol.admin.onEnabled";
        public static final String DEVICE_ADMINISTRATOR_ON_ENABLE_SUCCESS = "net.quaritor.mobicontrol.admin.onEnableSuccess";
        /**
         * This value is identical to DEVICE_ADMINISTRATOR_ON_DISABLED's below. An equality test
         * cannot tell the two apart, and using both as case labels in one switch would be rejected
         * as a duplicate label.
         */
        public static final String DEVICE_ADMINISTRATOR_ON_DISABLE_REQUESTED = "net.quaritor.mobicontrol.admin.onDisabled";
        public static final String DEVICE_ADMINISTRATOR_ON_ENABLE_CANCELED = "net.quaritor.mobicontrol.admin.onEnableCanceled";
        public static final String DEVICE_ADMINISTRATOR_ON_DISABLED = "net.quaritor.mobicontrol.admin.onDisabled";
        public static final String DEVICE_ADMINISTRATOR_PASSWORD_SET = "net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET";

        public static final String SYSTEM_SHUT_DOWN = "net.quaritor.mobicontrol.service.shut_down";
        public static final String FILE_DOWNLOAD_COMPLETE = "net.quaritor.mobicontrol.FILE_DOWNLOAD_COMPLETE";

        /**
         * These three values share the same start and differ only in the last word: CREATED,
         * CREATE_FAILED or WIPED.
         */
        public static final String AVENGER_CONTAINER_CREATED = "net.quaritor.mobicontrol.AVENGER_CONTAINER_CREATED";
        public static final String AVENGER_CONTAINER_CREATE_FAILED = "net.quaritor.mobicontrol.AVENGER_CONTAINER_CREATE_FAILED";
        public static final String AVENGER_CONTAINER_WIPED = "net.quaritor.mobicontrol.AVENGER_CONTAINER_WIPED";

        /**
         * This value, "...enrollment.DOWNLOAD", is a prefix of UI_ENROLLMENT_DOWNLOAD_COMPLETE's
         * value. Likewise UI_ENROLLMENT_STARTED's "...enrollment.START" is a prefix of
         * UI_ENROLLMENT_START_DOWNLOAD's, so only exact comparison separates each pair.
         */
        public static final String UI_ENROLLMENT_DOWNLOADING = "net.quaritor.mobicontrol.enrollment.DOWNLOAD";
        public static final String UI_ENROLLMENT_DOWNLOAD_COMPLETE = "net.quaritor.mobicontrol.enrollment.DOWNLOAD_COMPLETE";
        public static final String UI_ENROLLMENT_COMPLETED = "net.quaritor.mobicontrol.enrollment.END";
        public static final String UI_ENROLLMENT_FAILED = "net.quaritor.mobicontrol.enrollment.FAIL";
        public static final String UI_ENROLLMENT_START_DOWNLOAD = "net.quaritor.mobicontrol.enrollment.START_DOWNLOAD";
        public static final String UI_ENROLLMENT_STARTED = "net.quaritor.mobicontrol.enrollment.START";
        public static final String OTA_RESULT = "net.quaritor.mobicontrol.OTA_RESULT";
        public static final String CROSSMATCH_OTA_FAILURE ="net.quaritor.mobicontrol.crossmatch.OTA_FAILURE";

        /**
         * The entries from here to PENDING_ACTION_TC mostly share the prefix
         * "net.quaritor.mobicontrol.policy.messagebus.pending.". This first entry does not, and
         * neither do the lockdown pending actions further down. A check on that prefix would
         * therefore not include them.
         */
        public static final String PENDING_ACTION_NOTIFICATION = "net.quaritor.mobicontrol.messagebus.PENDING_ACTION";
        /**
         * From here to PENDING_ACTION_TC every value begins with ...policy.messagebus.pending. and
         * ends in an uppercase word. Several of those words are shorter than the constant names,
         * for example ENCRYPTION for STORAGE_ENCRYPTION and MGPA_RETRY for MGPA_AUTO_RETRY.
         */
        public static final String PENDING_ACTION_EMAIL = "net.quaritor.mobicontrol.policy.messagebus.pending.EMAIL";
        public static final String PENDING_ACTION_DEVICE_ADMIN = "net.quaritor.mobicontrol.policy.messagebus.pending.DEVICEADMIN";
        public static final String PENDING_ACTION_MALWARE_RESTORE = "net.quaritor.mobicontrol.policy.messagebus.pending.MALWARE_RESTORE";
        public static final String PENDING_ACTION_MALWARE_QUARANTINE = "net.quaritor.mobicontrol.policy.messagebus.pending.MALWARE_QUARANTINE";
        public static final String PENDING_ACTION_PASSWORD = "net.quaritor.mobicontrol.policy.messagebus.pending.PASSWORD";
        public static final String PENDING_ACTION_STORAGE_ENCRYPTION = "net.quaritor.mobicontrol.policy.messagebus.pending.ENCRYPTION";
        public static final String PENDING_ACTION_MGPA_AUTO_RETRY = "net.quaritor.mobicontrol.policy.messagebus.pending.MGPA_RETRY";
        public static final String PENDING_ACTION_EAS = "net.quaritor.mobicontrol.policy.messagebus.pending.EAS";
        public static final String PENDING_ACTION_DS_AUTH = "net.quaritor.mobicontrol.policy.messagebus.pending.DS_AUTH";
        public static final String PENDING_ACTION_DS_AUTH_SSO = "net.quaritor.mobicontrol.policy.messagebus.pending.DS_AUTH_SSO";
        public static final String PENDING_ACTION_TC = "net.quaritor.mobicontrol.policy.messagebus.pending.TC";

        /**
         * These three values share the lockdown. segment, as does LOCKDOWN_SWITCH_PROFILE_ACTION
         * further down. SPEED_LOCKDOWN_FLOATING_BUTTON_ACTION does not, since its value places
         * speed. before lockdown.
         */
        public static final String PENDING_ACTION_GENERIC_LOCKDOWN = "net.quaritor.mobicontrol.lockdown.GENERIC_LOCKDOWN_PENDING_ACTION";
        public static final String DELETE_MANAGED_ACCOUNT_PENDING_ACTIONS = "net.quaritor.mobicontrol.lockdown.DELETE_MGPA_PENDING_ACTION";
        public static final String PENDING_ACTION_FULFILLED_USAGE_STATS = "net.quaritor.mobicontrol.lockdown.FULFILLED_USAGE_STATS_PENDING_ACTION";
        /**
         * This value starts with ...policy.messagebus. but continues with refresh.pending.list
         * rather than pending., so a check on the pending prefix does not match it.
         */
        public static final String REFRESH_ACTIVITY = "net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list";

        /**
         * The value reads as a dotted class-style path ending in WriteProfStringCommand and
         * contains nothing of the constant's name, so logs show that path instead.
         */
        public static final String SETTINGS_TABLE_UPDATED = "net.quaritor.mobicontrol.script.command.WriteProfStringCommand";

        /**
         * These three values end in a Processor segment under different parents: eas.,
         * email.error. and email.popimap.
         */
        public static final String ENTERPRISE_EXCHANGE_PROCESSOR = "net.quaritor.mobicontrol.eas.Processor";
        public static final String EMAIL_ERROR_PROCESSOR = "net.quaritor.mobicontrol.email.error.Processor";
        public static final String EMAIL_POPIMAP_PROCESSOR = "net.quaritor.mobicontrol.email.popimap.Processor";
        public static final String EMAIL_CONFIGURED = "net.quaritor.mobicontrol.samsung.email.CONFIGURED";
        public static final String TOUCHDOWN_READ = "net.quaritor.mobicontrol.touchdown.read";

        /**
         * Messages that allow plugins to hook into the life cycle of the agent.
         */
        public static final String LIFECYCLE_PRE_STARTUP = "net.quaritor.mobicontrol.lifecycle.pre_startup";
        /**
         * All eight lifecycle values share the ...mobicontrol.lifecycle. prefix. This value,
         * "...post_startup", is also a prefix of LIFECYCLE_POST_STARTUP_DS_READY's
         * "...post_startup_ds_ready", so a startsWith test here would match both.
         */
        public static final String LIFECYCLE_POST_STARTUP = "net.quaritor.mobicontrol.lifecycle.post_startup";
        public static final String LIFECYCLE_POST_STARTUP_DS_READY = "net.quaritor.mobicontrol.lifecycle.post_startup_ds_ready";
        public static final String LIFECYCLE_PRE_SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.pre_shutdown";
        public static final String LIFECYCLE_POST_SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.post_shutdown";
        public static final String LIFECYCLE_PRE_RELOCATION = "net.quaritor.mobicontrol.lifecycle.pre_relocation";
        public static final String LIFECYCLE_STARTUP = "net.quaritor.mobicontrol.lifecycle.startup";
        public static final String LIFECYCLE_SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.shutdown";

        public static final String ADD_LOG_EVENT = "net.quaritor.mobicontrol.ADD_LOG_EVENT";

        public static final String EVENT_CANCEL = "net.quaritor.mobicontrol.EVENT_CANCEL";

        /**
         * Both values end in UPDATE, under customattr. and customdata. respectively.
         */
        public static final String CUSTOM_ATTR_UPDATED = "net.quaritor.mobicontrol.customattr.UPDATE";
        public static final String CUSTOM_DATA_UPDATED = "net.quaritor.mobicontrol.customdata.UPDATE";

        /**
         * The six COPE values share ...mobicontrol.COPE_. ADMIN_MODE_STATE_CHANGED and
         * CONNECTION_STATE_CHANGED drop the _CHANGED suffix in their values.
         */
        public static final String COPE_SNAPSHOT_SENT = "net.quaritor.mobicontrol.COPE_SNAPSHOT_SENT";
        public static final String COPE_ADMIN_MODE_STATE_CHANGED = "net.quaritor.mobicontrol.COPE_ADMIN_MODE_STATE";
        public static final String COPE_FILE_TRANSFER = "net.quaritor.mobicontrol.COPE_FILE_TRANSFER";
        public static final String COPE_DEVICE_FEATURE_CONTROL = "net.quaritor.mobicontrol.COPE_DEVICE_FEATURE_CONTROL";
        public static final String COPE_LOG_CONFIGURATION_UPDATE = "net.quaritor.mobicontrol.COPE_LOG_CONFIGURATION_UPDATE";
        public static final String COPE_CONNECTION_STATE_CHANGED = "net.quaritor.mobicontrol.COPE_CONNECTION_STATE";

        public static final String MOBISCAN_LAUNCHED = "net.quaritor.mobiscan.LAUNCHED";

        public static final String SPEED_LOCKDOWN_FLOATING_BUTTON_ACTION = "net.quaritor.mobicontrol.speed.lockdown.floating.button.action";

        public static final String DIRECT_BOOT_MODE_HAS_EXITED = "net.quaritor.mobicontrol.DIRECT_BOOT_MODE_HAS_EXITED";

        /**
         * Only the last three of these five values use the migration. segment.
         * AGENT_READY_TO_MIGRATE and AGENT_CERTIFICATE sit directly under mobicontrol.
         */
        public static final String AGENT_READY_TO_MIGRATE = "net.quaritor.mobicontrol.AGENT_READY_TO_MIGRATE";
        public static final String AGENT_CERTIFICATE = "net.quaritor.mobicontrol.AGENT_CERTIFICATE";
        public static final String MIGRATION_COMPLETE = "net.quaritor.mobicontrol.migration.COMPLETE";
        public static final String SEND_DEVICE_ADMIN_MESSAGE = "net.quaritor.mobicontrol.migration.SEND_DEVICE_ADMIN_MESSAGE";
        public static final String PERFORM_MIGRATION = "net.quaritor.mobicontrol.migration.PERFORM_MIGRATION";

        /**
         * These two values sit directly under mobicontrol. and differ only after "SERVICE_".
         */
        public static final String MOBICONTROL_SERVICE_NO_NETWORK_CONNECTION = "net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION";
        public static final String MOBICONTROL_SERVICE_BLACKLISTED_NETWORK_CONNECTION = "net.quaritor.mobicontrol.SERVICE_BLACKLISTED_NETWORK_CONNECTION";

        /**
         * Both values share the settings. segment with PREFER_APN_SETTINGS_CHANGED further down,
         * which uses a lowercase dotted tail.
         */
        public static final String DEVICE_NAME_CHANGED = "net.quaritor.mobicontrol.settings.DEVICE_NAME_CHANGED";
        public static final String DEVICE_LOCATION_CHANGED = "net.quaritor.mobicontrol.settings.DEVICE_LOCATION_CHANGED";

        /**
         * This value does not start with net.quaritor., and neither do those of POST_AGENT_WIPE,
         * DISCONNECT_FROM_DS and DISABLE_ADMIN_SILENT, so all four fall outside any check on the
         * common prefix.
         */
        public static final String AGENT_ACTIVE = "net.sotimobicontrol.ui.AGENT_ACTIVE";

        /**
         * The two license pairs here and below end in the same APPLY and READY words and differ
         * only in the segment before license., so matching on the ending alone would mix the
         * pairs.
         */
        public static final String KLMS_LICENSE = "net.quaritor.mobicontrol.samsung.klms.license.APPLY";
        public static final String KLMS_LICENSE_ACTIVATED = "net.quaritor.mobicontrol.samsung.klms.license.READY";

        public static final String ELM_LICENSE = "net.quaritor.mobicontrol.samsung.license.APPLY";
        public static final String ELM_LICENSE_ACTIVATED = "net.quaritor.mobicontrol.samsung.license.READY";
        public static final String LICENSE_REQUEST_RESULT_RECEIVED = "net.quaritor.mobicontrol.samsung.license.LICENSE_REQUEST_RESULT_RECEIVED";
        public static final String LICENSE_REQUEST_STARTED = "net.quaritor.mobicontrol.samsung.license.LICENSE_REQUEST_STARTED";
        public static final String LICENSE_TIMEOUT_KNOX_NOT_SUPPORTED = "net.quaritor.mobicontrol.samsung.license.LICENSE_TIMEOUT_KNOX_NOT_SUPPORTED";
        public static final String GENERIC_PLUGIN_REGISTER_OBSERVER = "net.quaritor.mobicontrol.GENERIC_PLUGIN_REGISTER_OBSERVER";
        /**
         * This value, "...feature", is a prefix of FEATURE_APPLY's "...featureApply" and
         * FEATURE_WIPE's "...featureWipe". FEATURE_REPORT_STATUS_UPDATED's uppercase
         * "...FEATURE_REPORT_UPDATE" is not matched by a case-sensitive startsWith.
         */
        public static final String FEATURE = "net.quaritor.mobicontrol.feature";
        public static final String FEATURE_APPLY = "net.quaritor.mobicontrol.featureApply";
        public static final String FEATURE_WIPE = "net.quaritor.mobicontrol.featureWipe";
        public static final String FEATURE_REPORT_STATUS_UPDATED = "net.quaritor.mobicontrol.FEATURE_REPORT_UPDATE";
        /**
         * This value uses a camelCase last segment under mobicontrol., while POST_AGENT_WIPE's
         * value has a different start.
         */
        public static final String AGENT_WIPE = "net.quaritor.mobicontrol.agentWipe";
        public static final String POST_AGENT_WIPE = "net.sotimobicontrol.POST_AGENT_WIPE";
        public static final String CANCEL_SAFETYNET_DAILY_JOB = "net.quaritor.mobicontrol.CANCEL_SAFETYNET_DAILY_JOB";

        public static final String PREFER_APN_SETTINGS_CHANGED = "net.quaritor.mobicontrol.settings.preferapn.change";

        public static final String APP_CATALOG_DOWNLOAD = "net.quaritor.mobicontrol.appcatalog.APP_CATALOG_DOWNLOAD";

        /**
         * The three file-transfer values use lowercase underscored segments, unlike the uppercase
         * FILE_DOWNLOAD_COMPLETE further up, so they share no common tail.
         */
        public static final String FILE_BLOCK_TRANSFERED = "net.quaritor.mobicontrol.block_transfered";
        public static final String FILE_DOWNLOAD_PROGRESSED = "net.quaritor.mobicontrol.file_download_progressed";
        public static final String FILE_DOWNLOAD_INTERRUPTED = "net.quaritor.mobicontrol.file_download_interrupted";

        public static final String WIFI_MDM_CONFIG_CHANGED = "net.quaritor.mobicontrol.wifi.settings_changed";
        public static final String DEVICE_INACTIVITY_CONFIG_CHANGE = "net.quaritor.mobicontrol.DEVICE_INACTIVITY_CONFIG_CHANGE";

        /**
         * All four certificate values share the cert. segment.
         * REQUEST_CREDENTIALS_STORAGE_PASSWORD's value is camelCase, while the other three are
         * uppercase.
         */
        public static final String CERTIFICATE_INSTALLER_READY = "net.quaritor.mobicontrol.cert.CERTIFICATE_INSTALLER_READY";
        public static final String INSTALL_CERTIFICATE = "net.quaritor.mobicontrol.cert.INSTALL_CERTIFICATE";
        public static final String REQUEST_CREDENTIALS_STORAGE_PASSWORD = "net.quaritor.mobicontrol.cert.GetCredentialStoragePassword";
        public static final String CREDENTIALS_STORAGE_PASSWORD_SET = "net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET";

        public static final String UPDATE_ENCRYPTION_STATUS = "net.quaritor.mobicontrol.UPDATE_ENCRYPTION_STATUS";
        public static final String SNAPSHOT_SENT = "net.quaritor.mobicontrol.SNAPSHOT_SENT";

        /**
         * These two values share ...PACKAGE_INSTALLATION_, and neither is a prefix of
         * PACKAGE_INSTALLED's value.
         */
        public static final String PACKAGE_INSTALLATION_STARTED = "net.quaritor.mobicontrol.PACKAGE_INSTALLATION_STARTED";
        public static final String PACKAGE_INSTALLATION_FAILED = "net.quaritor.mobicontrol.PACKAGE_INSTALLATION_FAILED";
        public static final String WHITELIST_PACKAGE_UPDATE = "net.quaritor.mobicontrol.appcontrol.WHITELIST_PACKAGE_UPDATE";

        public static final String INSTALLATION_STATUS_CHANGED = "net.quaritor.mobicontrol.installconfig.INSTALLATION_STATUS_CHANGED";
        public static final String PACKAGE_LIST_UPDATED = "net.quaritor.mobicontrol.PACKAGE_LIST_UPDATED";
        /**
         * This value is the only one in the group under an action. segment.
         */
        public static final String PACKAGE_NEEDS_VERIFICATION = "net.quaritor.mobicontrol.action.PACKAGE_NEEDS_VERIFICATION";

        public static final String ENABLE_SOTI_GENERIC_ACCESSIBILITY_SERVICE = "net.quaritor.mobicontrol.ENABLE_SOTI_GENERIC_ACCESSIBILITY_SERVICE";
        public static final String DISABLE_GENERIC_PLUGIN_SERVICE = "net.quaritor.mobicontrol.DISABLE_GENERIC_PLUGIN_SERVICE";

        public static final String REQUEST_PROFILE_OWNER_PROVISIONING = "net.quaritor.mobicontrol.REQUEST_PROFILE_OWNER_PROVISIONING";

        /**
         * This value, UNLOCK_DEVICE_COMPLETE and PENDING_ACTION_PASSWORD_RESET_TOKEN_ACTIVATED
         * share the auth. segment. The last of these is a pending action placed outside the
         * policy.messagebus.pending. prefix.
         */
        public static final String RESET_PASSWORD_COMPLETE = "net.quaritor.mobicontrol.auth.RESET_PASSWORD";

        public static final String UNLOCK_DEVICE_COMPLETE = "net.quaritor.mobicontrol.auth.UNLOCK_DEVICE";

        public static final String PENDING_ACTION_PASSWORD_RESET_TOKEN_ACTIVATED = "net.quaritor.mobicontrol.auth.PENDING_ACTION_PASSWORD_RESET_TOKEN_ACTIVATED";

        /**
         * The three values share the dsNotification. segment with lowercase last words.
         */
        public static final String DS_NOTIFICATION_ALERT = "net.quaritor.mobicontrol.dsNotification.alert";
        public static final String DS_NOTIFICATION_MALWARE = "net.quaritor.mobicontrol.dsNotification.malware";
        public static final String DS_NOTIFICATION_EVENT_LOG = "net.quaritor.mobicontrol.dsNotification.event_log";

        /**
         * Both values use lowercase dotted segments directly under mobicontrol.
         */
        public static final String UNKNOWN_MARKET_SELECTED = "net.quaritor.mobicontrol.unknown.market.selected";
        public static final String UNREGISTER_UNKNOWN_MARKET= "net.quaritor.mobicontrol.unregister.unknown.market";
        public static final String WIFI_STATE_CHANGED_ACTION = "net.quaritor.mobicontrol.BroadcastReceiver.WIFI_STATE_CHANGED_ACTION";
        public static final String WIFI_802_ACTION = "net.quaritor.mobicontrol.BroadcastReceiver.WIFI_802_ACTION";
        /**
         * This value's first segment differs from the net.quaritor start used elsewhere, so it is
         * outside any check on that prefix.
         */
        public static final String DISCONNECT_FROM_DS = "new.soti.mobicontrol.scanner.DISCONNECT_FROM_DS";

		/**
		 * RESET_IMMORTALITY_DONE's value is camelCase, while the other three are uppercase under
		 * mobicontrol., so the four share no common tail.
		 */
		public static final String ZEBRA_RELOCATION_DONE = "net.quaritor.mobicontrol.ZEBRA_RELOCATION_DONE";
        public static final String ZEBRA_IMMORTALITY_DONE = "net.quaritor.mobicontrol.ZEBRA_IMMORTALITY_DONE";
        public static final String RESET_IMMORTALITY_DONE = "net.quaritor.mobicontrol.resetImmortalityDone";
        public static final String ZEBRA_MXMF_READY = "net.quaritor.mobicontrol.ZEBRA_MXMF_READY";
        public static final String REPORT_TAPE_QUEUE_ERROR_AND_COLLECT_LOGS = "net.quaritor.mobicontrol.REPORT_TAPE_QUEUE_ERROR_AND_COLLECT_LOGS";

        /**
         * DISABLE_ADMIN_SILENT and ENABLE_ADMIN_SILENT differ in both prefix and last segment,
         * admin.DISABLE_ADMIN_SILENT against admin.ENABLE_SILENT, so they cannot be matched as a
         * pair by swapping one word.
         */
        public static final String DISABLE_ADMIN_SILENT = "net.sotimobicontrol.admin.DISABLE_ADMIN_SILENT";
        public static final String ENABLE_ADMIN_SILENT = "net.quaritor.mobicontrol.admin.ENABLE_SILENT";

        /**
         * The value ends in BD_REINITIALISE, which does not repeat the constant name.
         */
        public static final String BIT_DEFENDER_INITIALISE = "net.quaritor.mobicontrol.BD_REINITIALISE";

        /**
         * Each of the six AFW values is mobicontrol.AFW_ followed by the same words as its
         * constant name.
         */
        public static final String AFW_ADMIN_POLICY_COMPLIANCE = "net.quaritor.mobicontrol.AFW_ADMIN_POLICY_COMPLIANCE";
        public static final String AFW_SETUP_WIZARD_COMPLETE = "net.quaritor.mobicontrol.AFW_SETUP_WIZARD_COMPLETE";
        public static final String AFW_PROVISIONING_COMPLETE = "net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE";
        public static final String AFW_REQUEST_DEBUG_BUG_REPORT = "net.quaritor.mobicontrol.AFW_REQUEST_DEBUG_BUG_REPORT";
        public static final String AFW_SHARE_BUG_REPORT_STATE = "net.quaritor.mobicontrol.AFW_SHARE_BUG_REPORT_STATE";
        public static final String AFW_SECURITY_LOG_READY = "net.quaritor.mobicontrol.AFW_SECURITY_LOG_READY";

        public static final String UNLOCK_SCREEN_ACTIVITY_HAS_FINISHED = "net.quaritor.mobicontrol.UNLOCK_SCREEN_ACTIVITY_HAS_FINISHED";

        public static final String SSO_BROWSER_UNAVAILABLE = "net.quaritor.mobicontrol.SSO_BROWSER_UNAVAILABLE";
        public static final String SSO_EMPTY_TOKEN = "net.quaritor.mobicontrol.SSO_EMPTY_TOKEN";
        public static final String LOCKDOWN_SWITCH_PROFILE_ACTION = "net.quaritor.mobicontrol.lockdown.switch.profile";

        public static final String DOCK_EVENT = "net.quaritor.mobicontrol.DOCK_EVENT";

        public static final String UNREAD_NUMBER_CHANGED = "net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED";

        //Samsung Knox actions
        public static final String SAMSUNG_ENROLL_FROM_UMC = "com.sec.enterprise.knox.intent.action.LAUNCH_APP";
        /**
         * Like the line above, this value lies outside the net.quaritor namespace.
         * STATE_ENROLL_STARTED below uses an enroll. segment, which is distinct from the
         * enrollment. segment used by the UI_ENROLLMENT values.
         */
        public static final String SAMSUNG_UNENROLL_FROM_UMC = "com.sec.enterprise.knox.intent.action.UNENROLL_FROM_UMC";
        public static final String STATE_ENROLL_STARTED = "net.quaritor.mobicontrol.enroll.STARTED";

        /**
         * Both values use lowercase dotted segments.
         */
        public static final String MCSETUP_SETTINGS_SET = "net.quaritor.mobicontrol.agent.mcsetup.set";
        public static final String SEND_DEBUG_REPORT = "net.quaritor.mobicontrol.send.debug.report";
    }

    /**
     * Thirteen short lowercase words without a namespace, each different from the others. Because
     * they carry no dotted prefix, none of them equals any Destinations value.
     */
    public static final class Actions {
        private Actions() {
        }

        /**
         * "apply" is a prefix of APPLY_CONFIG's "apply_configuration", so only exact comparison
         * separates the two. CANCELLED's "cancelled" and CANCEL_CONFIG's "cancel_configuration"
         * share only "cancel", and neither is a prefix of the other.
         */
        public static final String APPLY = "apply";
        public static final String RESUME = "resume";
        public static final String CANCELLED = "cancelled";
        public static final String SUCCESS = "success";
        public static final String FAILED = "failed";
        /**
         * START, FINISH and END hold three different strings, so code that compares against one of
         * them does not accept the other two.
         */
        public static final String START = "start";
        public static final String FINISH = "finish";
        public static final String END = "end";
        public static final String ROLLBACK = "rollback";
        public static final String WAIT_FOR_ADMIN = "wait_for_admin";
        public static final String SILENT_ACTIVATION = "silent_activation";
        public static final String APPLY_CONFIG = "apply_configuration";
        public static final String CANCEL_CONFIG = "cancel_configuration";
    }
}
