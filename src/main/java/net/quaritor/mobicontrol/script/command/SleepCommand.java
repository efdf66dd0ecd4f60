/*
 * Pauses the script thread for a number of seconds taken from the first argument. execute checks
 * the argument count and delegates parsing to getSleepTime, which subclasses can override to
 * accept other formats, before calling Thread.sleep.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.Locale;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.ParseUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SleepCommand implements ScriptCommand {
    public static final String NAME = "sleep";

    private static final Logger LOGGER = LoggerFactory.getLogger(SleepCommand.class);

    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;

    /**
     * An unparsable string is logged and treated as zero seconds, so the command sleeps zero
     * milliseconds rather than failing.
     */
    public long getSleepTime(String str) {
        Optional<Integer> sleepTime = ParseUtils.parseInteger(str);
        if (!sleepTime.isPresent()) {
            LOGGER.error("Could not parse: {}", str);
        }
        return DateTimeUtils.convertSecondsToMilliseconds(sleepTime.or(0));
    }

    @Override
    public ScriptResult execute(String[] args) {
        if (args.length < ARGUMENTS_MINIMUM_LENGTH) {
            LOGGER.error("Not enough params {}", Arrays.toString(args));
            return ScriptResult.FAILED;
        }
        // Only the first argument is read; Locale.ENGLISH keeps the lowercasing independent of the
        // device locale.
        long sleepTime = getSleepTime(args[0].toLowerCase(Locale.ENGLISH));
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            LOGGER.error("Exception", e);
            // Restores the interrupt flag that the exception cleared, so code further up the stack
            // can still see the interruption.
            Thread.currentThread().interrupt();
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }
}
