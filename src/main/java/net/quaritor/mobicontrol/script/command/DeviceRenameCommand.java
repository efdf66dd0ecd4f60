/*
 * Implements the devrename script command, which renames the device to its first argument through
 * the device name manager and returns OK only if the rename succeeds.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.device.DeviceNameManager;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceRenameCommand implements ScriptCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceRenameCommand.class);
    public static final String NAME = "devrename";
    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;

    private final DeviceNameManager deviceNameManager;

    @Inject
    DeviceRenameCommand(final DeviceNameManager deviceNameManager) {
        this.deviceNameManager = deviceNameManager;
    }

    @Override
    public ScriptResult execute(final String[] args) {
        // Extra arguments are ignored, so a name containing spaces must arrive as a single
        // argument; the log shows the whole array received.
        if (args.length < ARGUMENTS_MINIMUM_LENGTH) {
            LOGGER.error("One parameter required, but {} received", Arrays.toString(args));
            return ScriptResult.FAILED;
        }
        return executeInternal(args[0]);
    }

    private ScriptResult executeInternal(final String param) {
        // A false return from the manager becomes FAILED.
        if (deviceNameManager.rename(param)) {
            return ScriptResult.OK;
        }
        return ScriptResult.FAILED;
    }
}
