package net.quaritor.mobicontrol.tnc;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Enumeration representing values of the <code>TCFlag</code> setting.
 *
 * <p>Reduced values set of the setting is just sufficient to retrieve correct TC presentation
 * to the end user if we need to perform interaction the TC page.
 */
public enum TcState {
    /**
     * Settings value of <code>0</code> means, that the device has no T&C pages configured.
     */
    NO_TC(0, true),
    /**
     * Settings value of <code>2</code> means, that the TC page has to be answered by the end user.
     */
    PENDING_FOR_ACCEPTANCE(2, false),
    /**
     * Settings value of <code>3</code> means, that the TC page has been accepted by the end user.
     */
    ACCEPTED(3, true),
    /**
     * Settings value of <code>4</code> means, that the TC page has been rejected by the end user.
     */
    REJECTED(4, false);

    private final int value;
    /**
     * True only for NO_TC and ACCEPTED, the states in which no T&C dialog has to be answered.
     */
    private final boolean permissive;

    /**
     * Maps each stored TCFlag value to its state. Values with no constant, such as 1 or 5, have no
     * entry.
     */
    private static final Map<Integer, TcState> STATES;

    //Initialize values map
    static {
        // Built once at class initialisation. Each value must be unique, or a later constant
        // replaces an earlier one in the map.
        final TcState[] states = values();
        final Map<Integer, TcState> map = new HashMap<>(states.length);

        for (TcState tcState : states) {
            map.put(tcState.getValue(), tcState);
        }

        STATES = Collections.unmodifiableMap(map);
    }

    TcState(int value, boolean permissive) {
        this.value = value;
        this.permissive = permissive;
    }

    /**
     * Checks if the state is permissive, meaning that the TC dialog has been shown or not needed.
     * @return <code>true</code> if the end user has seen a TC page or it is not needed to show it; <code>false</code> otherwise.
     */
    public boolean isPermissive() {
        return permissive;
    }

    /**
     * Returns the setting integer value.
     * @return integer value of the TC state that is produced saved to the {@link net.quaritor.mobicontrol.tnc.TcStorage#TC_STATE_KEY} setting.
     */
    public int getValue() {
        return value;
    }

    /**
     * Returns the TC state for integer setting value.
     * @param value integer value of the setting.
     * @return {@link TcState} corresponding to the setting value, or <code>null</code> if no state could be found for the given value.
     */
    public static TcState of(final int value) {
        // Returns null for any unmapped value, so callers must handle null as well as the four
        // states.
        return STATES.get(value);
    }

}
