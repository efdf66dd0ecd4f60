/*
 * Stores one native preference from a script line whose two arguments, a name and a value, have
 * their surrounding quotes stripped and are passed to the injected storage. Any validation problem
 * is only logged, so execute reports OK whether or not the write happened.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.settings.NativeSharedPreferenceStorage;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WriteNativeProStringCommand implements ScriptCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(WriteNativeProStringCommand.class);
    private static final int REQUIRED_ARGUMENT_LENGTH = 2;

    public static final String NAME = "writenativeprofstring";

    private final NativeSharedPreferenceStorage storage;

    @Inject
    WriteNativeProStringCommand(NativeSharedPreferenceStorage storage) {
        this.storage = storage;
    }

    @Override
    public ScriptResult execute(String[] args) {
        privateProcessWriteNativeProfileString(args);
        return ScriptResult.OK;
    }

    /**
     * Formats the parameters in Arrays.toString style, for example [name, value].
     */
    public String toString(String[] params) {
        return Arrays.toString(params);
    }

    private void privateProcessWriteNativeProfileString(String[] args) {
        // Exactly two arguments are required; a null array or any other count, such as three, is
        // logged and nothing is written.
        if (args == null || args.length != REQUIRED_ARGUMENT_LENGTH) {
            LOGGER.error("privateProcessWriteNativeProfileString failed, should have two parameters. params= {}", Arrays.toString(args));
            return;
        }

        String param1 = StringUtils.removeQuotes(args[0]);
        String value = StringUtils.removeQuotes(args[1]);

        // Guards against removeQuotes yielding null for either argument, in which case storage is
        // left untouched.
        if (param1 == null || value == null) {
            LOGGER.error("privateProcessWriteNativeProfileString failed, one of the parameters is null");
            return;
        }

        storage.setNativePreference(param1, value);
    }
}
