/*
 * Maps the active MDMs of a configuration to a short agent-type code, falling back to fixed codes
 * when no specific MDM applies.
 */
package net.quaritor.mobicontrol.configuration;

public class LoggingAppModeProvider {

    private static final String AGENT_TYPE_COPE_CA = "CP-CA";
    private static final String AGENT_TYPE_COPE_DO = "CP-DO";
    private static final String AGENT_TYPE_DO = "DO";
    private static final String AGENT_TYPE_COPE_PO = "CP-PO";
    private static final String AGENT_TYPE_PO = "PO";
    private static final String AGENT_TYPE_ORGANIZATION_OWNED_MANAGED_PROFILE = "OOMP";
    private static final String AGENT_TYPE_PROVISIONING_PENDING_DEVICE = "PPD";
    private static final String AGENT_TYPE_CA = "CA";
    private static final String AGENT_TYPE_AP = "AP";
    private static final String AGENT_TYPE_UNDEFINED = "N/A";

    private final ApiConfiguration apiConfiguration;

    public LoggingAppModeProvider(ApiConfiguration configuration){
        this.apiConfiguration = configuration;
    }

    /**
     * The same code get returns for NONE or INCOMPATIBLE, available without a configuration.
     */
    public static String getDefault() {
        return AGENT_TYPE_UNDEFINED;
    }

    /**
     * Checks run in a fixed order and the first active MDM found wins, so a configuration with
     * both AFW_MANAGED_DEVICE and COMPANION_MANAGED_PROFILE yields "DO". NONE or INCOMPATIBLE
     * return "N/A" before the companion checks are reached.
     */
    public String get() {
        if(apiConfiguration.hasActiveMdm(Mdm.AFW_MANAGED_DEVICE)){
            return AGENT_TYPE_DO;
        }
        if(apiConfiguration.hasActiveMdm(Mdm.AFW_MANAGED_PROFILE)) {
            return AGENT_TYPE_PO;
        }
        if(apiConfiguration.hasActiveMdm(Mdm.AFW_COPE_MANAGED_DEVICE)){
            return AGENT_TYPE_COPE_DO;
        }
        if(apiConfiguration.hasActiveMdm(Mdm.AFW_COPE_MANAGED_PROFILE)) {
            return AGENT_TYPE_COPE_PO;
        }
        if(apiConfiguration.hasActiveMdm(Mdm.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)) {
            return  AGENT_TYPE_ORGANIZATION_OWNED_MANAGED_PROFILE;
        }
        if(apiConfiguration.hasActiveMdm(Mdm.AFW_PROVISIONING_PENDING_DEVICE)) {
            return AGENT_TYPE_PROVISIONING_PENDING_DEVICE;
        }
        if(apiConfiguration.hasActiveMdm(Mdm.NONE, Mdm.INCOMPATIBLE)){
            return AGENT_TYPE_UNDEFINED;
        }
        if(apiConfiguration.hasActiveMdm(Mdm.COMPANION_MANAGED_PROFILE)) {
            return AGENT_TYPE_CA;
        }
        if(apiConfiguration.hasActiveMdm(Mdm.COMPANION_COPE_MANAGED_PROFILE)) {
            return AGENT_TYPE_COPE_CA;
        }
        // Reached only when none of the MDMs checked above is active.
        return AGENT_TYPE_AP;
    }
}
