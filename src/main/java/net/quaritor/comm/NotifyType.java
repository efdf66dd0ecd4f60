package net.quaritor.comm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Notification message types.
 */
public enum NotifyType {
    /** 0 - Unspecified custom log data */
    CUSTOM_LOG(0),
    /** 1 - App Control Blacklist violation */
    APP_CONTROL_NOTIFY(1),
    /** 2 - Event log data */
    EVENT_LOG(2),
    /** 3 - Discovery log data */
    DISCOVERY_LOG(3),
    /** 4 - Call block notification */
    CALL_BLOCK_NOTIFY(4),
    /** 5 - Agent is in alert state */
    ALERT(5),
    /** 6 - Agent has a custom alert */
    CUSTOM_ALERT(6),
    /** 7 - GeoFence log entry */
    GEOFENCE_LOG(7),
    /** 8 - Event log data asynchronous acknowledgement */
    EVENT_LOG_ACK(8),
    /** 9 - Notify type max */
    NOTIFY_TYPE_MAX(9),
    /** 10 - SD Card Shield Alert */
    SHIELD_ALERT(10),
    /** 11 - Integrated Application Snapshot */
    INTEGRATED_APPLICATION_SNAPSHOT(11),
    /** 12 - EFOTA */
    EFOTA_LOG(12),
    /** 14 - Migration log data */
    AE_MIGRATION_LOG(14),

    /** 15 - Device script execution status */
    DEVICE_SCRIPT_EXECUTION_STATUS_NOTIFY(15),

	/** 17 - App Feedback */
	APP_FEEDBACK(17),

	/** 18 - Hub documents data */
	HUB_DOCUMENTS_DATA_NOTIFY(18),

    AGENT_INITIATED_LOGOUT_NOTIFY(19),

    /** 20 - Shared user available state */
    SHARED_USER(20),

    PLAY_INTEGRITY(21),

    SESSION_AUTH_SET(27),

     /** 28 - Failed App installation status */
    FAILED_APP_INSTALLATION_STATUS(28);

	/**
	 * Built once in the static block and read-only afterwards, so lookups need no locking.
	 */
	private static final Map<Integer, NotifyType> MESSAGE_TYPE_MAP;

	static {
		final NotifyType[] values = NotifyType.values();
		// Codes are not contiguous (13, 16 and 22 to 26 are absent), so fromInt returns null for
		// them; a duplicate code would keep the last constant put.
		final Map<Integer, NotifyType> thisMap = new HashMap<Integer, NotifyType>(values.length);
		for (final NotifyType type : values) {
			thisMap.put(type.toInt(), type);
		}
		MESSAGE_TYPE_MAP = Collections.unmodifiableMap(thisMap);
	}

    private int value;

    NotifyType(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    public static NotifyType fromInt(int mType) {
        return MESSAGE_TYPE_MAP.get(mType);
    }

	/**
	 * Only HUB_DOCUMENTS_DATA_NOTIFY passes; every other type, and null, returns false.
	 */
	public static boolean canBeSentByApiService(final NotifyType type) {
		return type == HUB_DOCUMENTS_DATA_NOTIFY;
	}
}
