/*
 * Maps Android permission names to app-ops categories by finding a short name fragment inside the
 * full name.
 */
package net.quaritor.mobicontrol.appops;

public enum AppOpsType {
	UNKNOWN("UNKNOWN"),
	APP_USAGE_STATS("PACKAGE_USAGE_STATS"),
	APP_DRAW_OVER("SYSTEM_ALERT_WINDOW"),
	APP_ACCESS_NOTIFICATION("BIND_NOTIFICATION_LISTENER_SERVICE"),
	APP_WRITE_SETTINGS("WRITE_SETTINGS"),
	APP_ACCESSIBILITY_SERVICE("BIND_ACCESSIBILITY_SERVICE"),
	APP_MANAGE_STORAGE("MANAGE_EXTERNAL_STORAGE");

	private final String shortPermissionName;

	AppOpsType(String shortPermissionName) {
		this.shortPermissionName = shortPermissionName;
	}

	/**
	 * Scans the constants in declaration order and returns the first one, other than UNKNOWN,
	 * whose short name is a substring. For example, "android.permission.WRITE_SETTINGS" yields
	 * APP_WRITE_SETTINGS, and a name with no match yields UNKNOWN. A null name throws
	 * NullPointerException from contains.
	 */
	public static AppOpsType fromPermissionName(String longPermissionName) {
		for (AppOpsType appOpsType : values()) {
			if (longPermissionName.contains(appOpsType.shortPermissionName) && appOpsType != UNKNOWN) {
				return appOpsType;
			}
		}

		return UNKNOWN;
	}
}
