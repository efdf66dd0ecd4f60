/*
 * Lists agent features, each with a fixed integer code, and offers three preset arrays of them;
 * each getter builds a new array on every call, so a caller that changes the returned array does
 * not affect other callers.
 */
package net.quaritor.mobicontrol.agent;

public enum SupportedFeatures {

    /**
     * Device Identifier change v1.0
     */
    DEVICE_ID_CHANGE_AT_ENROLLMENT_V1(1),

    /**
     * DeviceService SafetyNet check v1.0
     */
    SAFETY_NET_V1(2),

    /**
     * Supports Payload Type Id v1.0
     */
    PAYLOAD_TYPE_ID(3),

    /**
     * Supports Android COPE mode
     */
    COPE(4)

    ;

    private final int code;

    SupportedFeatures(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Base preset with codes 1 and 3; it leaves out SafetyNet and COPE.
     */
    public static SupportedFeatures[] getSupportedFeatures() {
        return new SupportedFeatures[]{DEVICE_ID_CHANGE_AT_ENROLLMENT_V1, PAYLOAD_TYPE_ID};
    }

    public static SupportedFeatures[] getAESupportedFeatures() {
        return new SupportedFeatures[]{DEVICE_ID_CHANGE_AT_ENROLLMENT_V1, SAFETY_NET_V1, PAYLOAD_TYPE_ID};
    }

    /**
     * The AE preset plus COPE, which gives codes 1 through 4.
     */
    public static SupportedFeatures[] getAECopeSupportedFeatures() {
        return new SupportedFeatures[]{DEVICE_ID_CHANGE_AT_ENROLLMENT_V1, SAFETY_NET_V1, PAYLOAD_TYPE_ID, COPE};
    }
}
