/*
 * Removes a folder named in a script line, choosing between two deletion paths by a leading
 * switch. With /s first, the second argument is resolved through Environment and handed to
 * FileUtils.deleteFileOrFolder. Otherwise the first argument is resolved and passed, with the
 * settings storage, to the empty-folder delete. Quotes are stripped before resolving, and any
 * IOException makes the command fail.
 */
package net.quaritor.mobicontrol.script.command.file;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.Arrays;

import net.quaritor.SotiFileSystem;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveFolderCommand implements ScriptCommand {
    public static final String NAME = "rmdir";
    /**
     * A second command name that maps to the same behaviour as NAME.
     */
    public static final String NAME_ALIAS = "rd";

    private static final Logger LOGGER = LoggerFactory.getLogger(RemoveFolderCommand.class);

    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;

    private final Environment environment;
    private final SettingsStorage settingsStorage;

    @Inject
    RemoveFolderCommand(Environment environment, SettingsStorage settingsStorage) {
        this.environment = environment;
        this.settingsStorage = settingsStorage;
    }

    @Override
    public ScriptResult execute(String[] args) {
        if (args.length < ARGUMENTS_MINIMUM_LENGTH) {
            LOGGER.error("{} requires at least one parameter [{}]", NAME, Arrays.toString(args));
            return ScriptResult.FAILED;
        }

        try {
            // The switch is matched case-insensitively, so /S also selects the FileUtils path; a
            // quoted path following it has its quotes removed before resolution.
            if ("/s".equalsIgnoreCase(args[0])) {
                // "/s" must be followed by the folder path
                if (args.length < 2) {
                    LOGGER.error("{} requires at least one parameter [{}]", NAME, Arrays.toString(args));
                    return ScriptResult.FAILED;
                }
                FileUtils.deleteFileOrFolder(environment.getRealPath(StringUtils.removeQuotes(args[1])));
            } else {
                SotiFileSystem.deleteEmptyFolder(environment.getRealPath(StringUtils.removeQuotes(args[0])), settingsStorage);
            }
        } catch (IOException e) {
            LOGGER.error("Exception during delete folder", e);
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }
}
