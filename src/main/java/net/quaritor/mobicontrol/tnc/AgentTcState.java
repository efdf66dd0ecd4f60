package net.quaritor.mobicontrol.tnc;

/**
 * The Enumeration AgentTcState.
 */
public enum AgentTcState {

    /**
     * Before TC status is known.
     */
    BEFORE_TC_STATUS_KNOWN(0),

    /**
     * The first enrollment tc is rejected.
     */
    FIRST_ENROLLMENT_TC_REJECTED(1),

    /**
     * The first enrollment tc is accepted.
     */
    FIRST_ENROLLMENT_TC_ACCEPTED(2),

    /**
     * The first enrollment tc is pending.
     */
    FIRST_ENROLLMENT_TC_PENDING(3),

    /**
     * The post enrollment tc is rejected.
     */
    POST_ENROLLMENT_TC_REJECTED(4),

    /**
     * The post enrollment tc is accepted.
     */
    POST_ENROLLMENT_TC_ACCEPTED(5),

    /**
     * The post enrollment tc is pending.
     */
    POST_ENROLLMENT_TC_PENDING(6);

    /**
     * Value persisted under the TCAgentState setting and read back through fromIntOrDefault.
     */
    private final int intValue;

    AgentTcState(final int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }

    /**
     * Gets the enum.
     *
     * @param intValue     supplied int value that maps with enum value
     * @param defaultState incase of unidentified value supplied default value should be returned
     * @return the associated enum.
     */
    public static AgentTcState fromIntOrDefault(final int intValue, final AgentTcState defaultState) {
        // Indexes by ordinal, not by intValue. This works only while each constant's intValue
        // equals its ordinal (0 to 6), so reordering or renumbering the constants breaks the
        // mapping. Negative values or values of 7 and above return defaultState.
        if (intValue > -1 && intValue < AgentTcState.values().length) {
            return AgentTcState.values()[intValue];
        }
        return defaultState;
    }

}
