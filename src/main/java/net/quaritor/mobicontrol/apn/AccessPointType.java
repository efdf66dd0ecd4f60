package net.quaritor.mobicontrol.apn;

/**
 * The APN type indicates the purpose of the APN.
 * Each type carries its code in the APN generator module, its code for the agent
 * and the APN type string.
 */
public enum AccessPointType {
    MMS(0, 1, "mms"),
    INTERNET(1, 2, "default"),
    INTERNET_MMS(2, 3, "default, mms"),
    ANY_TYPE(3, 4, "*");

    private final int generatorCode;

    private final int agentCode;

    private final String apnType;

    private AccessPointType(int generatorCode, int agentCode, String apnType) {
        this.generatorCode = generatorCode;
        this.agentCode = agentCode;
        this.apnType = apnType;
    }

    /**
     * Unknown generator codes fall back to MMS, so this never returns null.
     */
    public static AccessPointType fromGeneratorCode(int generatorCode) {
        for (AccessPointType accessPointType : values()) {
            if (accessPointType.generatorCode == generatorCode) {
                return accessPointType;
            }
        }

        return MMS;
    }

    /**
     * Unknown agent codes fall back to INTERNET, unlike fromGeneratorCode, which falls back to
     * MMS.
     */
    public static AccessPointType fromAgentCode(int agentCode) {
        for (AccessPointType accessPointType : values()) {
            if (accessPointType.agentCode == agentCode) {
                return accessPointType;
            }
        }

        return INTERNET;
    }

    /**
     * Returned as text, for example INTERNET gives "2".
     */
    public String getAgentCode() {
        return String.valueOf(agentCode);
    }

    public String getApnType() {
        return apnType;
    }
}
