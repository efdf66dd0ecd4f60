package net.quaritor.mobicontrol.wifi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Collection of phase 2 authentication types
 */
public enum WifiPhase2Auth {

    /**
     * None.
     */
    NONE(5, "NONE", 0),

    /**
     * PAP.
     */
    PAP(0, "PAP", 1),

    /**
     * MSCHAP.
     */
    MSCHAP(2, "MSCHAP", 2),

    /**
     * MSCHAPV2.
     */
    MSCHAPV2(3, "MSCHAPV2", 3),

    /**
     * GTC.
     */
    GTC(4, "GTC", 4);

    /**
     * Keyed by code, not by native code. Codes 0, 2, 3, 4 and 5 are used, while 1 is absent.
     */
    private static final Map<Integer, WifiPhase2Auth> CODES;

    private final int code;
    private final String name;
    /**
     * nativeCode differs from code: NONE is 5 here but 0 natively, and PAP is 0 here but 1
     * natively.
     */
    private final int nativeCode;

    static {
        WifiPhase2Auth[] values = WifiPhase2Auth.values();
        Map<Integer, WifiPhase2Auth> map = new HashMap<Integer, WifiPhase2Auth>(values.length);
        for (WifiPhase2Auth p2 : values) {
            map.put(p2.getCode(), p2);
        }

        CODES = Collections.unmodifiableMap(map);
    }

    /**
     * An alternate code that also maps to NONE, alongside NONE's own code 5.
     */
    public static final int OTHER_NONE_CODE = 999;

    WifiPhase2Auth(final int code, final String name, final int nativeCode) {
        this.code = code;
        this.name = name;
        this.nativeCode = nativeCode;
    }

    public static WifiPhase2Auth byCode(final int code) {
        // byCode(999) and byCode(5) both return NONE; any code not listed, such as 1, returns
        // null.
        if (code == OTHER_NONE_CODE) {
            return NONE;
        }

        return CODES.get(code);
    }

    /**
     * Gets integer representation of authentication type.
     *
     * @return integer representation of type.
     */
    public int getCode() {
        return code;
    }

    /**
     * Gets string representation of authentication type.
     *
     * @return string representation of type.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets native representation of the phase 2 method in Android system.
     *
     * @return integer code of phase 2 authentication type.
     */
    public int getNativeCode() {
        return nativeCode;
    }
}
