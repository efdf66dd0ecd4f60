/*
 * Three-way feature state, each carrying the integer code kept in settings storage, plus UNKNOWN
 * for codes that match none.
 */
package net.quaritor.mobicontrol.featurecontrol;

public enum TernaryFeatureState {

    NOT_IMPOSED(0),
    DISABLED(1),
    ENABLED(2),
    UNKNOWN(-1);

    private final int code;

    TernaryFeatureState(int code) {
        this.code = code;
    }


    /**
     * Linear search over the constants; a code that matches no constant yields UNKNOWN.
     */
    public static TernaryFeatureState valueOf(final int code) {

        for (TernaryFeatureState state : values()) {
            if (state.getCode() == code) {
                return state;
            }
        }
        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }
}
