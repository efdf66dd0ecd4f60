package net.quaritor.mobicontrol.wifi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Modes are not contiguous: 3 to 5 have no constant and map to UNKNOWN.
 */
public enum WiFiSecurity {
    /**
     * Unknown type of WiFi security.
     */
    UNKNOWN(-1),

    /**
     * No WiFi security.
     */
    NONE(0),

    /**
     * WEP security.
     */
    WEP(1),

    /**
     * WPA security.
     */
    WPA(2),

    /**
     * EAP security.
     */
    EAP(6),

    /**
     * EAP-TLS security.
     */
    EAP_TLS(7);

    private static final Map<Integer, WiFiSecurity> MODE_MAP;

    static {
        WiFiSecurity[] values = WiFiSecurity.values();
        // Built once at class load and keyed by mode. Each mode must be unique, or a later
        // constant overwrites an earlier one.
        Map<Integer, WiFiSecurity> map = new HashMap<>(values.length);
        for (WiFiSecurity security : values) {
            map.put(security.getMode(), security);
        }

        MODE_MAP = Collections.unmodifiableMap(map);
    }

    private int mode;

    WiFiSecurity(final int mode) {
        this.mode = mode;
    }

    /**
     * Gets WiFi Security by its integer representation.
     *
     * @param mode Integer value of security mode.
     * @return instance of {@link WiFiSecurity}.
     */
    public static WiFiSecurity byMode(final int mode) {
        if (MODE_MAP.containsKey(mode)) {
            return MODE_MAP.get(mode);
        }

        // For example, byMode(-1) and byMode(4) both give UNKNOWN.
        return UNKNOWN;
    }

    public int getMode() {
        return mode;
    }

}
