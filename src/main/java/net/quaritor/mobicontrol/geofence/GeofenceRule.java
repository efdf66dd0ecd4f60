package net.quaritor.mobicontrol.geofence;

/**
 * This class represents a Geofencing rule.  A GeofenceRule holds the ID of the Geofence the rule is associated with,
 * the name of the script file for the rule and a flag to indicate if the script runs on entry or exit of the Fence.
 */
public class GeofenceRule {
    private final int id;
    private final int fenceId;
    private final boolean isEventOnExitFlag;
    private final String scriptFileName;

    public GeofenceRule(int id, int fenceId, boolean isEventOnExit, String scriptFileName) {
        this.id = id;
        this.fenceId = fenceId;
        this.isEventOnExitFlag = isEventOnExit;
        this.scriptFileName = scriptFileName;
    }

    /**
     * Get the ID of this rule.
     *
     * @return the ID of this rule
     */
    public int getId() {
        return id;
    }

    /**
     * Get the ID of the Fence that is associated with this rule.
     *
     * @return the ID of the Fence that is associated with this rule.
     */
    public int getFenceId() {
        return fenceId;
    }

    /**
     * Determine if this rule is fired on Fence exit or entry.
     *
     * @return true if this rule should be triggered on Fence exit, false if this should occur on Fence entry.
     */
    public boolean isEventOnExit() {
        return isEventOnExitFlag;
    }

    /**
     * Get the name of the script file associated with this rule.
     *
     * @return script file name associated with this rule
     */
    public String getScriptFileName() {
        return scriptFileName;
    }
}
