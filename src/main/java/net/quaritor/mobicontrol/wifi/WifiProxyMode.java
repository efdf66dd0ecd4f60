/*
 * Proxy modes with the integer codes 0 for NONE, 1 for AUTO and 2 for MANUAL.
 */
package net.quaritor.mobicontrol.wifi;

public enum WifiProxyMode {
    NONE(0),
    AUTO(1),
    MANUAL(2);

    private final int mode;

    WifiProxyMode(int mode) {
        this.mode = mode;
    }

    /**
     * Does a linear search over the values; any unmatched code, such as 5 or -1, falls back to
     * NONE instead of failing.
     */
    public static WifiProxyMode fromMode(int mode) {
        for (WifiProxyMode wifiMode : WifiProxyMode.values()) {
            if (wifiMode.getMode() == mode) {
                return wifiMode;
            }
        }
        return WifiProxyMode.NONE;
    }

    public int getMode() {
        return mode;
    }
}
