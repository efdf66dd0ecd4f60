/*
 * Script command "installpackage", which installs a package from a file. The first argument is
 * taken as a path and passed to SotiPackageProcessor.installManually with no listener. Arguments
 * after the first are not read.
 */
package net.quaritor.mobicontrol.packager;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command that installs package
 */
public class InstallPackageCommand implements ScriptCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(InstallPackageCommand.class);

    /**
     * A call with no arguments fails before the processor is touched.
     */
    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;
    public static final String NAME = "installpackage";

    /**
     * Unlike ApplyPackagesHandler, this constructor doesn't check the injected processor for null.
     */
    private final SotiPackageProcessor packageManager;

    @Inject
    InstallPackageCommand(final SotiPackageProcessor manager) {
        packageManager = manager;

    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        LOGGER.debug("- begin - arguments: {}", Arrays.toString(arguments));
        if (arguments.length < ARGUMENTS_MINIMUM_LENGTH) {
            LOGGER.error("Not enough parameters for {}", NAME);
            return ScriptResult.FAILED;
        }

        // A non-zero install return code (-1: the file does not exist) or a caught exception yields
        // FAILED.
        try {
            return packageManager.installManually(arguments[0]) == 0 ? ScriptResult.OK : ScriptResult.FAILED;
        } catch (MobiControlException e) {
            LOGGER.error("InstallApplication failed", e);
            return ScriptResult.FAILED;
        }
    }
}
