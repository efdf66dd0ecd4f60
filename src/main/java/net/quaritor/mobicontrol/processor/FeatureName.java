/*
 * Holds fixed string names for features and, after the Policies marker, for policies. The private
 * constructor keeps the class from being instantiated. Values are kept exactly as written and mix
 * all-lowercase names such as "apn" with capitalised ones such as "Encryption". Code that compares
 * against them therefore has to use the same spelling and case. Constants are independent of one
 * another, and no value is derived from another.
 */
package net.quaritor.mobicontrol.processor;

public final class FeatureName {

    /**
     * All-lowercase value, like most names in the feature group above the Policies marker.
     */
    public static final String APN = "apn";

    /**
     * Application Control - allows for apps approval and block
     */
    public static final String APP_CONTROL = "appcontrol";

    /**
     * Authentication
     */
    public static final String AUTHENTICATION = "auth";

    /**
     * Lowercase value, like the other feature-group names.
     */
    public static final String DEFINITION = "definition";

    /**
     * Geofence - performs geofencing
     */
    public static final String GEOFENCE = "geofence";

    /**
     * Malware Scan
     */
    public static final String SCAN = "scan";

    /**
     * Script scheduler
     */
    public static final String TASK_SCHEDULER = "schedulescripts";

    /**
     * Time sync
     */
    public static final String TIMESYNC = "timesync";

    /**
     * Wipe device
     */
    public static final String WIPE = "wipe";

    /*---------------------------------------------------------------------
     * Policies
     *---------------------------------------------------------------------*/

    private FeatureName() {
        //Prevents instantiation
    }

    /**
     * Call policy.
     */
    public static final String CALL_POLICY = "callpolicy";

    /**
     * Phone Restrictions.
     */
    public static final String CALL_RESTRICTION = "CallRestriction";

    /**
     * Capitalised value, like most policy names.
     */
    public static final String CHROME_PROXY = "ChromeProxy";

    public static final String COPE_PERSONAL_PLAY_POLICY = "PersonalPlayPolicy";

    /**
     * Custom App Catalog Polling Schedule Feature
     */
    public static final String CUSTOM_APP_CATALOG_POLLING_SCHEDULE = "AppCatalogSchedule";

    /**
     * Value written exactly as the constant name without the underscore.
     */
    public static final String DELEGATE_SCOPE = "DelegateScope";

    /**
     * Device Feature
     */
    public static final String DEVICE_FEATURE = "DeviceFeature";

    /**
     * Device Inactivity feature
     */
    public static final String DEVICE_INACTIVITY = "DeviceInActivity";

    /**
     * A separate value from ENCRYPTION_EXTERNAL and ENCRYPTION_INTERNAL, each of which has its own
     * text.
     */
    public static final String ENCRYPTION = "Encryption";

    /**
     * EAS policy
     */
    public static final String EAS = "eas";

    /**
     * Distinct from ENCRYPTION and ENCRYPTION_INTERNAL; only this exact text refers to it.
     */
    public static final String ENCRYPTION_EXTERNAL = "EncryptionExternal";

    /**
     * Distinct from ENCRYPTION and ENCRYPTION_EXTERNAL.
     */
    public static final String ENCRYPTION_INTERNAL = "EncryptionInternal";

    public static final String EXCHANGE_EMAIL = "ExchangeEmail";

    /**
     * Factory reset protection.
     */
    public static final String FACTORY_RESET_PROTECTION = "FRP";

    /**
     * The value ends in "Pop3", unlike the constant name IMAP_POP.
     */
    public static final String IMAP_POP = "ImapPop3";

    public static final String KNOX_CERT_POLICY = "KnoxCertPolicy";

    /**
     * Separate from KNOX_CERT_POLICY even though both values begin with "KnoxCert".
     */
    public static final String KNOX_CERT_REVOCATION = "KnoxCertRevocation";

    public static final String KNOX_PASSWORD = "KnoxPassword";

    /**
     * Link to a KNOX VPN payload.
     */
    public static final String KNOX_VPN_LINK = "KnoxVpnLink";

    /**
     * All lowercase, unlike the capitalised policy names around it.
     */
    public static final String LOCKDOWN = "lockdown";

    /**
     * The value spells "Lockscreen" with a lowercase s, unlike LOCK_SCREEN_STRING's "LockScreen".
     */
    public static final String LOCK_SCREEN_OVERLAY = "LockscreenOverlay";

    /**
     * Capital S in "LockScreen", differing in case from LOCK_SCREEN_OVERLAY's value.
     */
    public static final String LOCK_SCREEN_STRING = "LockScreenString";

    public static final String MDM_LOG = "MdmLog";

    public static final String NITRODESK_EMAIL = "NitrodeskExchange";

    /**
     * Phone limitations
     */
    public static final String PHONE_LIMITS = "PhoneLimits";

    public static final String SHARED_DEVICE = "SharedDevice";

    public static final String SSO = "SSO";

    /**
     * The value is the same two capital letters as the constant name.
     */
    public static final String TC = "TC";

    /**
     * Link to VPN payload
     */
    public static final String VPN_LINK = "VpnLink";

    public static final String WALLPAPER = "Wallpaper";

    public static final String WEB_BOOKMARK = "WebBookmark";

    public static final String WEB_CLIPS = "Webclips";

    public static final String WEB_FILTER = "WebFilter";

    /**
     * The value "WifiAccessRule" differs from the constant name WIFI_ACL.
     */
    public static final String WIFI_ACL = "WifiAccessRule";

    public static final String WIFI_AP = "WifiAp";

    public static final String WORK_PROFILE_COMPLIANCE = "WorkProfileCompliance";

    /**
     * Firewall property.
     */
    public static final String FIREWALL = "Firewall";

    /**
     * Global proxy property.
     */
    public static final String GLOBAL_PROXY = "GlobalProxy";

    /**
     * Browser property.
     */
    public static final String BROWSER = "Browser";

    public static final String ANTIVIRUS_PROTECTION = "AntivirusProtection";

    public static final String SYSTEM_UPDATE_POLICY = "SystemUpdatePolicy";

    /**
     * Value matches the constant name in capitalised form.
     */
    public static final String URL_BLACKLIST = "UrlBlacklist";

    /**
     * Separate from WIFI_ACL, whose value is "WifiAccessRule".
     */
    public static final String WIFI_ACCESS_RESTRICTION = "WifiAccessRestriction";

    /**
     * All-lowercase "vpn", distinct in both text and case from VPN_LINK's "VpnLink".
     */
    public static final String VPN = "vpn";

    /**
     * wipe eas payload
     */
    public static final String WIPE_EAS = "wipeeas";

    /**
     * Lowercase single-word value, like the feature-group names.
     */
    public static final String START_CONNECTION_DETECT = "startconnectiondetect";
}
