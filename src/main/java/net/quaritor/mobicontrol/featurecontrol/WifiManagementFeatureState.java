/*
 * Wi-Fi management state with the integer code kept in settings; UNKNOWN covers codes that match
 * no constant.
 */
package net.quaritor.mobicontrol.featurecontrol;

public enum WifiManagementFeatureState {

    ALLOWED(0),
    NONE(1),
    RESTRICTED(2),
    UNKNOWN(-1);

    private final int code;

    WifiManagementFeatureState(int code) {
        this.code = code;
    }


    /**
     * Returns the first constant whose code equals the argument, else UNKNOWN; for example, 1
     * gives NONE.
     */
    public static WifiManagementFeatureState valueOf(final int code) {

        for (WifiManagementFeatureState state : values()) {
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
