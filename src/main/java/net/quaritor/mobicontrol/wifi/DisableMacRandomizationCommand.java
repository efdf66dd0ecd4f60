/*
 * Script command that takes exactly one argument, 1 or 0, and asks the injected
 * DisableMacRandomizationManager to disable or enable MAC randomization. The arguments are
 * validated before the action is chosen. A false return from the manager becomes
 * ScriptResult.FAILED.
 */
package net.quaritor.mobicontrol.wifi;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisableMacRandomizationCommand implements ScriptCommand {

    public static final String NAME = "disable_mac_randomization";
    private static final Logger LOGGER = LoggerFactory.getLogger(DisableMacRandomizationCommand.class);
    private static final int DISABLE = 1;
    private static final int ENABLE = 0;
    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;
    /**
     * Index of the single accepted argument in args.
     */
    private static final int ARGS_DISABLE = 0;
    private final DisableMacRandomizationManager macRandomizationManager;

    @Inject
    DisableMacRandomizationCommand(final DisableMacRandomizationManager macRandomizationManager) {
        this.macRandomizationManager = macRandomizationManager;
    }

    @Override
    public ScriptResult execute(final String[] args) {
        // Validation lets through only one argument that parses to 1 or 0, so the parseInt below
        // cannot throw.
        if (isInvalidArguments(args)) {
            return ScriptResult.FAILED;
        }
        // The argument is compared as the parsed number, matching the validation above.
        boolean isDisableMacRandomization = Integer.parseInt(args[ARGS_DISABLE]) == DISABLE;
        if (!disableMacRandomization(isDisableMacRandomization)) {
            LOGGER.error("Script fail to execute");
            return ScriptResult.FAILED;
        }

        return ScriptResult.OK;
    }

    private boolean disableMacRandomization(final boolean isDisableMacRandomization) {
        if(isDisableMacRandomization){
            return macRandomizationManager.disable();
        }else{
            return macRandomizationManager.enable();
        }
    }

    /**
     * Returns true when the arguments are invalid. Zero or two-plus entries are rejected with a
     * log, and exactly one entry goes to checkDataValidation. Example: {"1"} and {"0"} pass, while
     * {"2"} and {"1","0"} fail.
     */
    private static boolean isInvalidArguments(final String[] arrGuments) {
        if (arrGuments.length < ARGUMENTS_MINIMUM_LENGTH) {

            LOGGER.error("Invalid arguments. args count[{}] ", arrGuments.length);
            return true;
        } else if (arrGuments.length == ARGUMENTS_MINIMUM_LENGTH) {
            return checkDataValidation(arrGuments);
        } else {
            LOGGER.error("Too many arguments. args count[{}] ", arrGuments.length);
            return true;
        }
    }

    /**
     * Returns true (invalid) for any non-number and for any number other than 1 or 0; parseInt
     * also accepts "+1" or "01", which count as valid.
     */
    private static boolean checkDataValidation(final String[] arrGuments) {
        try {
            int val =  Integer.parseInt(arrGuments[ARGS_DISABLE]);
            return !(val == DISABLE || val == ENABLE);
        } catch (NumberFormatException nfe) {
            LOGGER.error("ParseException: {}", nfe.getMessage(), nfe);
        }
        return true;
    }

}
