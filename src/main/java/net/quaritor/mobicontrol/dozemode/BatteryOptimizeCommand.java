/*
 * Script command that takes an action word and a package name and hands them to the injected
 * BatteryOptimizationManager. execute rejects fewer than two arguments, matches "disable" or
 * "allow" ignoring case, and wraps a DozeModeException from disabling in a ScriptCommandException.
 * It returns ScriptResult.OK in every other case, including an unrecognised action word.
 */
package net.quaritor.mobicontrol.dozemode;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptCommandException;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command for disabling and allowing battery optimization for an application.
 * The argument must contain the application package name.
 */
public class BatteryOptimizeCommand implements ScriptCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(BatteryOptimizeCommand.class);
    public static final String NAME = "batteryoptimize";

    private static final String DISABLE = "disable";
    private static final String ALLOW = "allow";
    private static final int ARGUMENTS_MINIMUM_LENGTH = 2;

    private final BatteryOptimizationManager batteryOptimizationManager;

    @Inject
    public BatteryOptimizeCommand(final BatteryOptimizationManager batteryOptimizationManager) {
        this.batteryOptimizationManager = batteryOptimizationManager;
    }

    @Override
    public ScriptResult execute(final String[] args) throws ScriptCommandException {
        // Arguments past the second are ignored, and a lone ["allow"] is rejected here before any
        // index is read.
        if (args.length < ARGUMENTS_MINIMUM_LENGTH) {
            throw new ScriptCommandException("Invalid arguments size");
        }

        final String command = args[0];
        final String packageName = args[1];
        LOGGER.debug("{} battery optimization for {}", command, packageName);
        if (DISABLE.equalsIgnoreCase(command)) {
            try {
                batteryOptimizationManager.disableBatteryOptimization(packageName);
            } catch (final DozeModeException e) {
                throw new ScriptCommandException("failed to disable battery optimization for " + packageName, e);
            }
        } else if (ALLOW.equalsIgnoreCase(command)) {
            batteryOptimizationManager.allowBatteryOptimization(packageName);
        } else {
            // An unknown action is only logged at debug level and still returns OK, so the result
            // does not tell it apart from success.
            LOGGER.debug("Unknown command: {}", command);
        }

        return ScriptResult.OK;
    }
}
