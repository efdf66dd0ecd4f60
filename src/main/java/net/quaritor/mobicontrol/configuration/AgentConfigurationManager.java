package net.quaritor.mobicontrol.configuration;

/**
 * Applies the agent configuration.
 */
public interface AgentConfigurationManager {
    /**
     * Enforce the given MDM API configuration.
     */
    void enforceApiConfiguration(ApiConfiguration configuration);
    /**
     * Enforce the given RC API.
     */
    void enforceRc(RcApi api);
    /**
     * Stop enforcing RC.
     */
    void stopEnforcingRc();
    /**
     * Set dormant mdm
     */
    void setDormantMdm(Mdm mdm);

    /**
     * Clear dormant mdm
     */
    void clearDormantMdm(Mdm mdm);
}
