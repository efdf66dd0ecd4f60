package net.quaritor.mobicontrol.callrequirements;

/**
 * Checks if call requirements for Cellular ID is met.
 */
public interface CellularIdCallRequirementsChecker {
    /**
     * Checks if call requirements are met.
     *
     * @return true if call can be performed, false otherwise.
     */
    boolean isCallRequirementsMet();
}
