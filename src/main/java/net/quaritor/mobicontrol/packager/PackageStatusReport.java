/*
 * Holds one immutable installation status record: package and container ids, a log time, the
 * command, a status code, the name, whether a schedule was set and an extra integer.
 * PackageStatusReporter builds it from a descriptor, and PackageStatusReportStorage builds it from
 * a database row. It is read back through the getters when rows are written or messages are sent.
 */
package net.quaritor.mobicontrol.packager;

/**
 * Value object used to store and report installation status to server.
 */
public class PackageStatusReport {
    private final String packageId;
    private final String containerId;
    /**
     * In reports built by PackageStatusReporter this is the current time converted to Windows
     * time.
     */
    private final long logTime;
    private final String command;
    /**
     * In reports built by PackageStatusReporter this is a PackageInstallationStatus protocol error
     * code, e.g. 0 for OK.
     */
    private final int dsStatus;
    private final String name;
    private final boolean hasSchedule;
    private final int extraData;

    public PackageStatusReport(final String packageId,
                               final String containerId,
                               final long logTime,
                               final String command,
                               final int dsStatus,
                               final String name,
                               final boolean hasSchedule) {
        // The seven-argument form sets extraData to 0.
        this(packageId, containerId, logTime, command, dsStatus, name, hasSchedule, 0);
    }

    public PackageStatusReport(final String packageId,
                               final String containerId,
                               final long logTime,
                               final String command,
                               final int dsStatus,
                               final String name,
                               final boolean hasSchedule,
                               final int extraData) {
        this.packageId = packageId;
        this.containerId = containerId;
        this.logTime = logTime;
        this.command = command;
        this.dsStatus = dsStatus;
        this.name = name;
        this.hasSchedule = hasSchedule;
        this.extraData = extraData;
    }

    public String getCommand() {
        return command;
    }

    public long getLogTime() {
        return logTime;
    }

    public int getDsStatus() {
        return dsStatus;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getContainerId() {
        return containerId;
    }

    public String getName() {
        return name;
    }

    /**
     * Stored as 1 or 0 in the has_schedule column; fromQueryResult turns only 1 back into true.
     */
    public int getScheduledFlag() {
        return hasSchedule ? 1 : 0;
    }

    @Override
    public String toString() {
        return "PackageStatusReport { " + "" + name + ", " +
                packageId + ", " +
                containerId + ", " +
                command + ", " +
                dsStatus + ", " +
                logTime + ", " +
                hasSchedule + ", " +
                extraData +
                " }";
    }

    public int getExtraData() {
        return extraData;
    }
}
