package net.quaritor.mobicontrol.script.schedule;

import net.quaritor.mobicontrol.schedule.Schedule;

/**
 * Immutable. Instances are built only through create in this package.
 */
public final class ScheduledScript {

    private final Schedule schedule;
    private final String scriptFileName;
    private final boolean reportFlag;
    /**
     * Scripts with this flag set are not added to the scheduler. They run only from the
     * boot-complete handler.
     */
    private final boolean onRebootFlag;

    private ScheduledScript(Schedule schedule, String scriptFileName, boolean reportFlag, boolean onRebootFlag) {
        this.schedule = schedule;
        this.scriptFileName = scriptFileName;
        this.reportFlag = reportFlag;
        this.onRebootFlag = onRebootFlag;
    }

    public String getScriptFileName() {
        return this.scriptFileName;
    }

    public Schedule getSchedule() {
        return this.schedule;
    }

    /**
     * When true, the execution result is sent as a custom message as well as logged.
     */
    public boolean isReportFlag() {
        return reportFlag;
    }

    /**
     * Indicates whether the script should be executed on boot.
     *
     * @return {@code true} if the script should be executed on boot, {@code false} otherwise.
     */
    public boolean isOnRebootFlagSet() {
        return onRebootFlag;
    }

    /**
     * Creates a new instance of {@link ScheduledScript}.
     *
     * @param schedule       schedule
     * @param scriptFileName script file name
     * @param reportFlag     {@code true} if the message should be send to the server
     * @param onRebootFlag   {@code true} if the script will be executed on reboot
     * @return a new instance of the {@link ScheduledScript}
     */
    static ScheduledScript create(Schedule schedule, String scriptFileName, boolean reportFlag, boolean onRebootFlag) {
        return new ScheduledScript(schedule, scriptFileName, reportFlag, onRebootFlag);
    }
}
