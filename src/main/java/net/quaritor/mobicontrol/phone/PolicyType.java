package net.quaritor.mobicontrol.phone;

/**
 * Mode of a call number list: DENY blocks the listed numbers, ALLOW blocks all others, INHERITED
 * takes the other direction's mode.
 */
public enum PolicyType {
    DENY(0),
    ALLOW(1),
    INHERITED(2);

    private final int value;

    PolicyType(final int value) {
        this.value = value;
    }

    /**
     * @return the mode stored as value, or null when no mode has that value
     */
    public static PolicyType fromInt(final int value) {
        for (final PolicyType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
