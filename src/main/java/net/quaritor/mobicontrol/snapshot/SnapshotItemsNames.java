/*
 * Holds the string keys that snapshot items write into a KeyValueString or use as Gson field
 * names, gathered as constants in one class that is never instantiated. The items in this package
 * read them directly, for example SupportedApiItem and WifiMacItem take their keys from here. Most
 * constants are package-private, so only code in this package can use them.
 */
package net.quaritor.mobicontrol.snapshot;

/**
 * Generalized way to organize the names/keys involved in creation/scanning of {@link Snapshot}
 */
public final class SnapshotItemsNames {

    static final String USER_SIM_SERIAL_NUMBER = "ICCID";
    static final String USER_PHONE_NUMBER = "PhoneNumber";
    static final String USER_PERSONALIZED_DEVICE_NAME = "PersonalizedDeviceName";
    static final String USER_LOCK_SCREEN_MESSAGE = "LockscreenMessage";
    static final String AGENT_UNIQUE_ID = "UUID";
    static final String AGENT_BUILD_VERSION = "BuildVersion";
    /**
     * Key under which SupportedApiItem writes its comma-joined list of API ids, RC id and optional
     * streaming marker.
     */
    static final String AGENT_SUPPORTED_APIS = "SupportedApis";
    /**
     * Gson field name for the RC configuration id inside
     * SupportedApiItem.SnapshotSupportedApiInfo.
     */
    static final String AGENT_SUPPORTED_APIS_RC_ID = "RcId";
    /**
     * The only public constant here, so it is the one key that code outside this package can
     * reach.
     */
    public static final String AGENT_SUPPORTED_FEATURES_IDS = "AgentFeatures";
    /**
     * Gson field name for the set of active MDM ids inside
     * SupportedApiItem.SnapshotSupportedApiInfo.
     */
    static final String AGENT_SUPPORTED_APIS_ACTIVE_MDM_IDS = "ActiveMdmIds";

    static final String NEW_MDM_PLUGIN_INSTALL_CMD_RECEIVED = "MdmPluginInstallReceived";

    static final String DEVICE_PLATFORM_NAME = "Platform";

    static final String DEVICE_SERIAL_NUMBER = "SerialNumber";
    static final String DEVICE_TIMEZONE = "TimeZone";
    static final String DEVICE_IMEI = "IMEI";
    static final String DEVICE_ESN = "ESN";
    static final String DEVICE_SIM_CARD_SUBSCRIBER_ID = "IMSINumber";
    static final String MOBILE_SERIAL_NUMBER = "MobileSerialNumber";
    static final String DEVICE_ANDROID_DEVICE_ID = "ID";
    static final String NETWORK_MAC_ADDRESS = "MAC";
    /**
     * Key used by WifiMacItem, which writes it only when the lowercased MAC passes validation.
     */
    static final String NETWORK_WIFI_MAC = "WifiMac";
    static final String NETWORK_BLUETOOTH_MAC_ADDRESS = "BluetoothMac";

    /**
     * Keys for IP address, VPN address and IP type values in the snapshot.
     */
    static final String NETWORK_INFO = "IP_AND_IPTYPE";
    static final String NETWORK_IP_ADDRESS_V4 = "IP";
    static final String NETWORK_IP_ADDRESS_V6 = "IPV6";
    static final String VPN_IPV4 = "VPN_IP";
    static final String VPN_IPV6 = "VPN_IPV6";
    static final String NETWORK_IP_ADDRESS_TYPE = "IPTYPE";
    // information provided by customers

    static final String INFO_CUSTOM_DATA = "CustID";

    // specific OEM information
    static final String DEVICE_SPECIFIC_INFO = "Info";

    static final String DEVICE_MODEL = "Model";
    static final String DEVICE_MANUFACTURE_NAME = "OEM";
    static final String DEVICE_HARDWARE_SERIAL_NUMBER = "HardwareSerial";

    // operating system
    static final String OS_VERSION = "OSVersion";
    static final String OS_BUILD_ID = "OEMVersion";

    static final String OS_SDK_API_LEVEL = "ApiLevel";

    // Time related

    // time sync request Id
    static final String DEVICE_TIME_SYNC_ID = "TimeSyncID";

    static final String ENTERPRISE_CUSTOMER_SECRET_ID = "SiteName";
    static final String ENTERPRISE_DEVICE_NAME = "DeviceName";
    static final String ENTERPRISE_PLATFORM_TYPE = "OSType";
    static final String ENTERPRISE_ENROLLMENT_ANDROID_METHOD = "Method";
    static final String ENTERPRISE_ENROLLMENT_DEVICE_CLASS = "Class";
    static final String ENTERPRISE_ENROLLMENT_ID = "EnrollmentID";
    /**
     * Two attestation result keys, each paired with the shared Type and Data field keys that
     * follow.
     */
    static final String ENTERPRISE_SAFETY_NET_ATTESTATION_RESULT ="SafetyNetAttestationResponse";
    static final String ENTERPRISE_PLAY_INTEGRITY_ATTESTATION_RESULT ="PlayIntegrityAttestationResponse";
    static final String ENTERPRISE_ATTESTATION_RESULT_TYPE = "Type";
    static final String ENTERPRISE_ATTESTATION_RESULT_DATA = "Data";

    /**
     * The private constructor keeps the class a pure holder of constants.
     */
    private SnapshotItemsNames() {
    }
}
