/*
 * Holds the fixed section names used to store reporting payloads, as 30 public string constants
 * with distinct values. The class has no state or behaviour; the private constructor and final
 * modifier leave the constants as its only use.
 */
package net.quaritor.mobicontrol.reporting;

/**
 * To be used to define as the DDF section name
 */
public final class ReportingPayloadStorageSections {
    /**
     * Each value is a compile-time constant, so Java copies it into every class that reads it;
     * changing a value means recompiling those classes as well.
     */
    public static final String WIFI_SECTION = "Wifi";

    public static final String WIFI_AP_SECTION = "WifiAp";

    public static final String APN_SECTION = "APN";

    public static final String VPN_SECTION = "VPN";

    public static final String AUTHENTICATION_SECTION = "Auth";

    public static final String EXCHANGE_EMAIL_SECTION = "XEAS";

    public static final String POP_IMAP_EMAIL_SECTION = "EmailConfig";

    public static final String WEB_CLIPS_SECTION = "Webclips";

    public static final String WEB_BOOKMARK_SECTION = "WebBookmark";

    public static final String OUT_OF_CONTACT_SECTION = "AdvSec";

    public static final String APP_RUN_CONTROL_SECTION = "PRCList";

    public static final String ENCRYPTION_SECTION = "StEnc";

    public static final String ANTIVIRUS_SECTION = "Antivirus";

    public static final String CALL_BLOCKING_SECTION = "CallBlocking";

    public static final String GLOBAL_PROXY_SECTION = "GlobalProxy";

    public static final String FEATURE_CONTROL_SECTION = "DeviceFeature";

    public static final String TASK_SCHEDULER_SECTION = "SchedSec";

    public static final String FIREWALL_SECTION = "Firewall";

    public static final String KIOSK_SECTION = "Kiosk";

    public static final String CHROME_PROXY_SECTION = "ChromeProxy";

    public static final String CHROME_URL_BLACKLIST_SECTION = "UrlBlacklist";

    public static final String CHROME_SETTINGS_SECTION = "Browser";

    public static final String LOCK_TASKS_SECTION = "LockTasks";

    public static final String FACTORY_RESET_PROTECTION_SECTION = "FRP";

    public static final String SYSTEM_UPDATE_POLICY_SECTION = "SystemUpdatePolicy";

    /**
     * These four names drop the _SECTION suffix the other constants use, but they are declared and
     * used the same way.
     */
    public static final String WALLPAPER = "Wallpaper";

    public static final String WORK_PROFILE_COMPLIANCE = "WorkProfileCompliance";

    public static final String COPE_PERSONAL_PLAY_POLICY = "PersonalPlayPolicy";

    public static final String DEVICE_INACTIVITY = "DeviceInActivity";

    public static final String SSO_SECTION = "SSO";

    /**
     * Private so no instance can be created; combined with final, no subclass can add one either.
     */
    private ReportingPayloadStorageSections() {
    }
}
