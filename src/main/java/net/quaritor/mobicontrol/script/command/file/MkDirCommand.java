/*
 * Creates a directory, including any missing parents, at the real path that the injected
 * Environment resolves from the first argument. It exposes two command names, mkdir and md.
 */
package net.quaritor.mobicontrol.script.command.file;

import java.io.File;

import javax.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.script.ScriptResultType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MkDirCommand implements ScriptCommand {
    public static final String NAME = "mkdir";
    public static final String NAME2 = "md";

    private static final Logger LOGGER = LoggerFactory.getLogger(MkDirCommand.class);

    private final Environment environment;

    @Inject
    public MkDirCommand(Environment environment) {
        this.environment = environment;
    }

    @Override
    public ScriptResult execute(String[] args) {
        if (args.length == 0) {
            LOGGER.error("mkdir expects directory name as a parameter");
            return ScriptResult.fromResultType(ScriptResultType.FAILED);
        }

        // The argument is resolved exactly as given, without the quote removal that the other file
        // commands apply.
        File newDir = new File(environment.getRealPath(args[0]));
        // File.mkdirs returns false both when the directory already exists and when creation
        // fails, so both cases report FAILED.
        if (newDir.mkdirs()) {
            return ScriptResult.fromResultType(ScriptResultType.OK);
        }

        return ScriptResult.fromResultType(ScriptResultType.FAILED);
    }
}
