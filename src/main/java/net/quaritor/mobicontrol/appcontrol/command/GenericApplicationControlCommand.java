/*
 * Runs the "appcontrol" script command. The first argument selects the action: "-b" applies
 * settings and "-s" wipes them, both through GenericProgramControlProcessor. The second argument
 * is wrapped in a KeyValueString as the settings data. Before dispatching, the command switches
 * from admin mode to user mode if admin mode is active. Both supported actions report OK unless
 * the processor throws.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.appcontrol.GenericProgramControlProcessor;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MobiControl script command: appcontrol, which should be able to handle 2 parameters.
 * <p>
 * Black list: <br>
 * appcontrol -b settings<br>
 * Program run control removal: <br>
 * appcontrol -s settings
 */
public class GenericApplicationControlCommand implements ScriptCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(GenericApplicationControlCommand.class);
    /**
     * Only the action flag is required; a missing settings argument is tolerated by getDataParam.
     */
    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;

    private static final String PARAM_BLACK_LIST = "-b";
    private static final String PARAM_DISABLE = "-s";

    public static final String NAME = "appcontrol";

    private final AdminModeManager adminModeManager;
    private final GenericProgramControlProcessor appControlFeatureProcessor;

    /**
     * Creates application control command with appControlFeatureProcessor and admin mode manager
     *
     * @param appControlFeatureProcessor
     *         program control processor
     * @param adminModeManager
     *         admin mode manager
     */
    @Inject
    GenericApplicationControlCommand(final GenericProgramControlProcessor appControlFeatureProcessor, final AdminModeManager adminModeManager) {
        // Only the processor is null-checked; adminModeManager is used unchecked in
        // executeInternal.
        Assert.notNull(appControlFeatureProcessor, "appControlFeatureProcessor parameter can't be null.");
        this.appControlFeatureProcessor = appControlFeatureProcessor;
        this.adminModeManager = adminModeManager;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        if (arguments.length < ARGUMENTS_MINIMUM_LENGTH) {
            LOGGER.error("Not enough parameters for {} command", NAME);
            return ScriptResult.FAILED;
        }

        return executeInternal(arguments);
    }

    private ScriptResult executeInternal(final String[] arguments) {
        String param = arguments[0];

        // The mode switch happens before the flag is checked, so even an unsupported flag leaves
        // the device in user mode.
        if (adminModeManager.isAdminMode()) {
            LOGGER.debug("switching to User Mode..");
            adminModeManager.enterUserMode();
        }

        // The comparison ignores case, so "-B" and "-b" both select the black-list action.
        if (PARAM_BLACK_LIST.equalsIgnoreCase(param)) {
            final String dataParam = getDataParam(arguments);
            // With only one argument, dataParam is "" and the processor still receives a
            // KeyValueString built from it.
            return applyBlackList(new KeyValueString(dataParam));

        } else if (PARAM_DISABLE.equalsIgnoreCase(param)) {
            final String dataParam = getDataParam(arguments);
            return removeProgramRunControl(new KeyValueString(dataParam));

        } else {
            LOGGER.error("Only {} and {} parameters are supported for {}", PARAM_DISABLE, PARAM_BLACK_LIST, NAME);
            return ScriptResult.FAILED;
        }
    }

    private ScriptResult applyBlackList(final KeyValueString command) {
        // OK is returned whatever the processor does, unless it throws.
        appControlFeatureProcessor.applyWithSettings(command);
        return ScriptResult.OK;
    }

    private ScriptResult removeProgramRunControl(final KeyValueString command) {
        appControlFeatureProcessor.wipeWithSettings(command);
        return ScriptResult.OK;
    }

    /**
     * A missing second argument is logged as an error but does not fail the command; "" is
     * returned instead.
     */
    private static String getDataParam(final String[] arguments) {
        if (arguments.length > 1) {
            return arguments[1];
        } else {
            LOGGER.error("Not enough parameters for {} command", NAME);
            return "";
        }
    }
}
