/*
 * Lists byte size steps, each pairing the divisor that scales a byte count into its unit with an
 * upper boundary and the SystemString label for the unit.
 */
package net.quaritor.mobicontrol.util;

import net.quaritor.mobicontrol.strings.SystemString;

/**
 * Provide different depth levels while formatting string contents
 */
public enum SizeFactor {
    BYTES(1L, 1024L, SystemString.BYTES),
    BYTES_IN_KILOBYTE(1024L, 1024L * 1024L, SystemString.KB),
    BYTES_IN_MEGABYTE(1024L * 1024L, 1024L * 1024L * 1024L, SystemString.MB),
    /**
     * Each step's upper boundary equals the next step's divisor, e.g. BYTES stops at 1024, the
     * KILOBYTE divisor; GB is last and has 0 instead.
     */
    BYTES_IN_GIGABYTE(1024L * 1024L * 1024L, 0, SystemString.GB);

    private final long upperBoundary;
    private final long divisor;
    private final SystemString systemString;

    /**
     * Arguments come divisor first, so each constant's first number is its divisor, unlike the
     * field order above.
     */
    SizeFactor(final long divisor, final long upperBoundary, final SystemString systemString) {
        this.upperBoundary = upperBoundary;
        this.divisor = divisor;
        this.systemString = systemString;
    }

    public long getUpperBoundary() {
        return upperBoundary;
    }

    public long getDivisor() {
        return divisor;
    }

    public SystemString getSystemString() {
        return systemString;
    }
}
