package net.quaritor.comm;

/**
 * Event types with their numeric codes
 */
public enum McEvent {
    /** 306 - Custom message */
    CUSTOM_MESSAGE(306),
    /** 318 - Entered geofence */
    ENTERED_GEOFENCE(318),
    /** 319 - Exited geofence */
    EXITED_GEOFENCE(319),
    /** 321 - Outgoing call blocked */
    OUTGOING_BLOCKED(321),
    /** 322 - Incoming call blocked */
    INCOMING_BLOCKED(322),
    /** 354 - Generic error */
    DEVICE_ERROR(354),
    /** 366 - Feature Not Supported */
    FEATURE_NOT_SUPPORTED(366),

    /** 343 - Malware application detected */
    MALWARE_APPLICATION_DETECTED(343),

    /** 344 - Malware file detected */
    MALWARE_FILE_DETECTED(344),

    /** 346 - Malware application quarantined */
    MALWARE_APPLICATION_QUARANTINE(346),

    /** 347 - Malware file quarantined */
    MALWARE_FILE_QUARANTINE(347),

    /** 348 - URL blocked by web filter */
    WEBFILTER_URL_BLOCKED(348),

    /** 349 - Malware application restored */
    MALWARE_APPLICATION_RESTORE(349),

    /** 250 - Malware file restored */
    MALWARE_FILE_RESTORE(250),

    /** 368 - ISA violation */
    ISA_VIOLATION(368),

    /** 286 - Unsupported script command */
    SCRIPT_COMMAND_UNSUPPORTED(286),
    /** 298 - File redirect failure finished */
    FILE_REDIRECT_FAILURE_FINISHED(298),
    /** 299 - File redirect activity */
    FILE_REDIRECT_ACTIVITY(299),
    /** 303 - File redirect success */
    FILE_REDIRECT_SUCCESS(303),
    /** 358 - Failed to redirect a file */
    FILE_REDIRECT_FAILURE(358);

    /**
     * Codes are fixed numbers and declaration order is not numeric (250 sits among the 340s), so
     * look up by code, never by ordinal.
     */
    private final int type;

    McEvent(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    /**
     * Linear scan over all constants; an unknown code returns null, so callers must check for it.
     */
    public static McEvent fromInt(int eventInt) {
        for (McEvent id : values()) {
            if (eventInt == id.type) {
                return id;
            }
        }
        return null;
    }
}
