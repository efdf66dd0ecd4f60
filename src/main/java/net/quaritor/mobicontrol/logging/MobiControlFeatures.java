/*
 * Holds feature names as string constants. The values use different styles, such as camel case and
 * upper case with underscores, so code must use the constants instead of retyping the literals.
 * AFW_PREFIX is a prefix to join with other text, not a complete feature name.
 */
package net.quaritor.mobicontrol.logging;

/**
 * A class which holds mobicontrol specific feature names/tags
 */
public final class MobiControlFeatures {
    public static final String SET_WIFI_SETTINGS = "SetWifiConfig";
    public static final String CONFIGURED_SCANNER = "ConfiguredScanner";
    public static final String CAMERA_HANDLE_DECODE = "CameraHandleBarcodeDecode";
    public static final String CHECK_CONNECTION_TO_NETWORK = "CheckConnectionToNetwork";
    public static final String TOGGLE_WIFI_ON = "ToggleWifiOn";
    public static final String WIFI_MANAGEMENT_ALLOWED = "WifiManagement";
    public static final String SET_TIME_ZONE = "SetTimeZone";
    public static final String SET_FIXED_DATE = "SetFixedDate";
    public static final String REGISTER_CONTENTS_OBSERVER = "REGISTER_CONTENTS_OBSERVER";
    public static final String UNREGISTER_CONTENTS_OBSERVER = "UNREGISTER_CONTENTS_OBSERVER";
    public static final String AFW_PREFIX = "AFW_";

    private MobiControlFeatures() {

    }
}
