/*
 * Copies one file to another through the injected FileCopier after converting both script paths to
 * Unix form; an IOException from the copy makes the command fail.
 */
package net.quaritor.mobicontrol.script.command.file;

import java.io.IOException;

import javax.inject.Inject;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.util.FileCopier;
import net.quaritor.mobicontrol.util.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopyCommand implements ScriptCommand {
    public static final String NAME = "copy";

    private static final Logger LOGGER = LoggerFactory.getLogger(CopyCommand.class);

    private static final int ARGUMENTS_MINIMUM_LENGTH = 2;

    private final FileCopier fileCopier;

    @Inject
    public CopyCommand(FileCopier fileCopier) {
        this.fileCopier = fileCopier;
    }

    @Override
    public ScriptResult execute(String[] args) {
        // The count must equal two, source then destination, so one argument and three arguments
        // both fail here.
        if (args.length != ARGUMENTS_MINIMUM_LENGTH) {
            LOGGER.error("Expecting two parameters");
            return ScriptResult.FAILED;
        }

        try {
            fileCopier.copy(FileUtils.makeProperUnixPath(args[0]), FileUtils.makeProperUnixPath(args[1]));
        } catch (IOException e) {
            LOGGER.error("Failed", e);
            return ScriptResult.FAILED;
        }

        return ScriptResult.OK;
    }
}
