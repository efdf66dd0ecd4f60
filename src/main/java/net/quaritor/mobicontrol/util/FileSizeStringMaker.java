/*
 * Formats byte counts as a number plus a localized unit word fetched through StringRetriever,
 * either truncated to whole units or with up to two decimals.
 */
package net.quaritor.mobicontrol.util;

import java.text.DecimalFormat;

import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;

/**
 * Helper class for conversion of file sizes to strings.
 */
public final class FileSizeStringMaker {
    private final static long BYTES_IN_KILOBYTE = 1024;
    private final static long BYTES_IN_MEGABYTE = 1048576;

    /**
     * Ctor is private - this is static class.
     */
    private FileSizeStringMaker(){}

    /**
     * Integer division truncates: 1536 gives 1 KB and 1048575 gives 1023 KB; anything below 1024,
     * negatives included, stays in bytes.
     */
    public static String getFileSizeString(StringRetriever stringRetriever, long size) {
        if (size < BYTES_IN_KILOBYTE) {
            return String.format("%s %s", size, stringRetriever.getSystemString(SystemString.BYTES));
        } else if (size < BYTES_IN_MEGABYTE) {
            return String.format("%s %s", size / BYTES_IN_KILOBYTE, stringRetriever.getSystemString(SystemString.KB));
        } else {
            return String.format("%s %s", size / BYTES_IN_MEGABYTE, stringRetriever.getSystemString(SystemString.MB));
        }
    }

    public static String getDecimalFileSizeString(StringRetriever stringRetriever, long size) {
        SizeFactor sizeFactor = findFactor(size);

        // The pattern #.## prints at most two decimals and drops trailing zeros, so 1.5 stays 1.5,
        // 2.0 prints 2 and 1.234 prints 1.23.
        return String.format("%s %s", new DecimalFormat("#.##").format(size / (double) sizeFactor.getDivisor()),
                stringRetriever.getSystemString(sizeFactor.getSystemString()));
    }

    /**
     * Returns the first factor, in declaration order, whose upper boundary is at least size, or
     * BYTES if none is.
     */
    private static SizeFactor findFactor(long size) {
        for (SizeFactor sizeFactor : SizeFactor.values()) {
            if (size <= sizeFactor.getUpperBoundary()) {
                return sizeFactor;
            }
        }
        return SizeFactor.BYTES;
    }
}
