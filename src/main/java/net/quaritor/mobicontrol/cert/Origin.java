package net.quaritor.mobicontrol.cert;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Marks where a certificate came from, with a fixed integer code per constant. A static map built
 * once from values() turns codes back into constants.
 */
public enum Origin {
    NATIVE(0),
    MANAGED(1);

    private static final Map<Integer, Origin> ORIGINS;

    private final int mode;

    static {
        final Origin[] origins = Origin.values();
        final Map<Integer, Origin> map = new HashMap<Integer, Origin>(origins.length);
        for (Origin value : Origin.values()) {
            map.put(value.intValue(), value);
        }

        ORIGINS = Collections.unmodifiableMap(map);
    }

    private Origin(int mode) {
        this.mode = mode;
    }

    public static Origin fromInt(int value) {
        // Returns null for a code with no constant, such as 2, because Map.get returns null for an
        // absent key.
        return ORIGINS.get(value);
    }

    public int intValue() {
        return mode;
    }
}
