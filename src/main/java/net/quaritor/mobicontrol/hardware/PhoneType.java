package net.quaritor.mobicontrol.hardware;

/**
 * Enumerates different phone types.
 */
public enum PhoneType {
    // A value for TelephonyManager.PHONE_TYPE_GSM.
    GSM,

    // A value for TelephonyManager.PHONE_TYPE_CDMA.
    CDMA,

    // A value for TelephonyManager.PHONE_TYPE_NONE.
    NONE
}
