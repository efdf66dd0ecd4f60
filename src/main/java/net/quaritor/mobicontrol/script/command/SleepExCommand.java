/*
 * Reads the sleep duration first as a prefixed hexadecimal number and otherwise as a decimal long.
 * In both cases the parsed value is returned without a seconds conversion and goes to Thread.sleep
 * as milliseconds.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.ParseUtils;
import net.quaritor.mobicontrol.util.StringHexUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SleepExCommand extends SleepCommand {
    public static final String NAME = "sleepex";

    private static final Logger LOGGER = LoggerFactory.getLogger(SleepExCommand.class);

    @Override
    public long getSleepTime(String str) {
        try {
            // A NumberFormatException from either the format check or the hex parse sends the same
            // string to the decimal path.
            return getSleepTimeBase16(str);
        } catch (NumberFormatException e) {
            LOGGER.warn("Could not parse in hex: {}. trying base 10", str, e);
            return getSleepTimeBase10(str);
        }
    }

    private static long getSleepTimeBase10(String str) {
        Optional<Long> sleepTimeOptional = ParseUtils.parseLong(str);
        if (!sleepTimeOptional.isPresent()) {
            LOGGER.error("Could not parse: {}. Wait=0", str);
            return 0;
        }
        return sleepTimeOptional.get();
    }

    /**
     * The two prefix characters are dropped and the rest is read in base 16, so a remainder of 1f
     * yields 31 milliseconds.
     */
    private static long getSleepTimeBase16(String str) {
        StringHexUtils.checkHexStringFormat(str);
        // skip the two-character hex prefix
        return Long.parseLong(str.substring(2), 16);
    }
}
