/*
 * Script command that takes a package id and a signature and deletes the matching allowed-app rows
 * through ApiStorage. It maps the outcome to OK or FAILED.
 */
package net.quaritor.mobicontrol.apiservice;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptCommandException;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes application from the list of allowed API caller script command.
 */
public class DelAllowedAppScriptCommand implements ScriptCommand {
    public static final String NAME = "del_allowed_app";
    private static final int ARGUMENTS_MINIMUM_LENGTH = 2;
    private static final Logger LOGGER = LoggerFactory.getLogger(DelAllowedAppScriptCommand.class);
    private final ApiStorage apiStorage;

    @Inject
    public DelAllowedAppScriptCommand(final ApiStorage apiStorageArg) {
        apiStorage = apiStorageArg;
    }

    @Override
    public ScriptResult execute(final String[] args) throws ScriptCommandException {
        LOGGER.debug("begin");

        // Exactly two arguments are required; any other count returns FAILED without touching
        // storage.
        if (args.length != ARGUMENTS_MINIMUM_LENGTH) {
            LOGGER.error("Expecting {} parameters, got {}", ARGUMENTS_MINIMUM_LENGTH, args.length);
            return ScriptResult.FAILED;
        }

        // A second argument of "*" removes every signature stored for the package; any other value
        // removes only that exact pair.
        final boolean result = apiStorage.deleteAllowedApp(args[0], args[1]);
        LOGGER.debug("result = {}", result);
        // FAILED also covers the case where no row matched, since deleteAllowedApp returns false
        // when zero rows are deleted.
        return result ? ScriptResult.OK : ScriptResult.FAILED;
    }
}
