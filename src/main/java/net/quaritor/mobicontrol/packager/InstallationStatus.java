package net.quaritor.mobicontrol.packager;

/**
 * Status of package installation.
 *
 */
public enum InstallationStatus {
	/**
	 * Several constants share a protocol code (5, 10 and 13), so fromInt returns the first one
	 * declared. For example, 5 gives UNKNOWN, 10 gives INVALID_PACKAGE and 13 gives ABORTED, so
	 * reordering constants changes the mapping.
	 */
	UNKNOWN(5, "D"),
	PENDING_INSTALL(5, "D"),
	OK(0, "I"),
	FILE_NOT_FOUND(5, "D"),
	FILE_FAILED(5, "D"),
	OUT_OF_STORAGE(5, "D"),
	INCOMPATIBILITY(9, "D"),
	ABORTED(13, "D"),
	TERMINATED(13, "D"),
	INVALID_PACKAGE(10, "D"),
	DEFFERED(99, "D"),
	APP_VERSION_DOWNGRADE(10, "D"),
	APK_FORMAT_NOT_CORRECT(10, "D");

	private final int protocolErrorCode;
	private final String snapshotValue;


	private InstallationStatus(final int protocolErrorCode, final String snapshotValue) {
		this.protocolErrorCode = protocolErrorCode;
		this.snapshotValue = snapshotValue;
	}

	/**
	 * Returns the corresponding protocol error code.
	 *
	 * @return The protocol error code.
	 */
	public int getProtocolErrorCode() {
		return this.protocolErrorCode;
	}

	/**
	 * Create a {@link InstallationStatus} given a protocol error code int representation.
	 *
	 * @param ec
	 *            The protocol error code.
	 * @param defVal
	 *            The default value to use if the specified value was not found in the enumeration.
	 * @return The {@link InstallationStatus} instance or defVal if a corresponding value was not found in the enumeration.
	 */
	public static InstallationStatus fromInt(final int ec, final InstallationStatus defVal) {
		// Scans in declaration order and the first match wins.
		for (InstallationStatus ss : InstallationStatus.values()) {
			if (ss.getProtocolErrorCode() == ec) {
				return ss;
			}
		}

		// Reached when no constant has the code; defVal is returned as given, even if null.
		return defVal;
	}

	/**
	 * Returns the corresponding value that appears in snapshots when this state occurs.
	 * 
	 * @return A string containing the snapshot value.
	 */
	public String getSnapshotValue() {
		return this.snapshotValue;
	}

}
