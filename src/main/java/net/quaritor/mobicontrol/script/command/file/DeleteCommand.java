/*
 * Deletes files named by the first script argument after removing its quotes and resolving it to a
 * real path through Environment. A path containing an asterisk goes to the mask-based delete,
 * which also receives the settings storage. Any other path deletes a single file. An IOException
 * from either call yields FAILED.
 */
package net.quaritor.mobicontrol.script.command.file;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.SotiFileSystem;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteCommand implements ScriptCommand {
    public static final String NAME = "del";

    private static final Logger LOGGER = LoggerFactory.getLogger(DeleteCommand.class);

    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;

    private final Environment environment;
    private final SettingsStorage settingsStorage;

    @Inject
    DeleteCommand(Environment environment, SettingsStorage settingsStorage) {
        this.environment = environment;
        this.settingsStorage = settingsStorage;
    }

    @Override
    public ScriptResult execute(String[] args) {
        if (args.length < ARGUMENTS_MINIMUM_LENGTH) {
            LOGGER.error("del requires at lease one parameter ");
            return ScriptResult.FAILED;
        }

        // Arguments after the first are ignored.
        String realPath = environment.getRealPath(StringUtils.removeQuotes(args[0]));

        try {
            // An asterisk anywhere in the resolved path, not only in the file name, selects mask
            // deletion.
            if (realPath.contains("*")) {
                SotiFileSystem.deleteFilesByMask(realPath, settingsStorage);
            } else {
                SotiFileSystem.deleteFile(realPath);
            }
        } catch (IOException ex) {
            LOGGER.error("Cannot delete file", ex);
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }
}
