package net.quaritor.mobicontrol.license;

/**
 * The state of the platform (MDM) licence that the agent's enterprise features need.
 */
public enum LicenseState {
    NOT_ACTIVATED,
    ACTIVATED,
    INVALID
}
