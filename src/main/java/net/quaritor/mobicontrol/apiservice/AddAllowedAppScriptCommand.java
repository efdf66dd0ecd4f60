/*
 * Script command that takes a package id, a signature and a permission keyword, and records them
 * in ApiStorage's allowed-app table. It reports OK when the row exists or is inserted, and FAILED
 * otherwise.
 */
package net.quaritor.mobicontrol.apiservice;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptCommandException;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Add application to the list of allowed API caller script command.
 */
public class AddAllowedAppScriptCommand implements ScriptCommand {
    public static final String NAME = "add_allowed_app";
    public static final String ALLOWED_ALL = "AllowedAll";
    public static final String NONE = "NONE";
    private static final int ARGUMENTS_MINIMUM_LENGTH = 3;
    private static final Logger LOGGER = LoggerFactory.getLogger(AddAllowedAppScriptCommand.class);
    private final ApiStorage apiStorage;

    @Inject
    public AddAllowedAppScriptCommand(final ApiStorage apiStorageArg) {
        apiStorage = apiStorageArg;
    }

    @Override
    public ScriptResult execute(final String[] args) throws ScriptCommandException {
        LOGGER.debug("begin");

        // Exactly three arguments are required; a call with two or four returns FAILED before
        // storage is touched.
        if (args.length != ARGUMENTS_MINIMUM_LENGTH) {
            LOGGER.error("Expecting {} parameters, got {}", ARGUMENTS_MINIMUM_LENGTH, args.length);
            return ScriptResult.FAILED;
        }

        // The keyword is compared case-insensitively, so "allowedall" stores permission 1; any
        // other word, including "NONE", stores 0, which the signature matcher then ignores.
        final boolean result = apiStorage.addAllowedApp(args[0],
                args[1],
                ALLOWED_ALL.equalsIgnoreCase(args[2]) ? 1 : 0);
        LOGGER.debug("result = {}", result);
        // An already stored package and signature pair also counts as success, because
        // addAllowedApp returns true without inserting.
        return result ? ScriptResult.OK : ScriptResult.FAILED;
    }
}
