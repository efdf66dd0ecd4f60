/*
 * Runs the "package" apply command, which installs a stored package into a container. The raw
 * arguments are wrapped in Parameters. The first positional value is the package name and the
 * second is the container id. These go to SotiPackageProcessor.install. A return code of 0 maps to
 * OK. Missing arguments, any other code, or a MobiControlException all end as FAILED.
 */
package net.quaritor.mobicontrol.packager;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandlerException;
import net.quaritor.mobicontrol.script.command.Parameters;
import net.quaritor.mobicontrol.util.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplyPackagesHandler implements ApplyCommandHandler {

    public static final String NAME = "package";

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplyPackagesHandler.class);

    /**
     * Positions within the positional parameters: the package name comes first and the optional
     * container id second.
     */
    private static final int PACKAGE_NAME_INDEX = 0;
    private static final int PACKAGE_CONTAINER_INDEX = 1;

    /**
     * This is the single processor that every apply call goes through. It is injected once and
     * never replaced.
     */
    private final SotiPackageProcessor packageManager;

    @Inject
    ApplyPackagesHandler(final SotiPackageProcessor manager) {
        Assert.notNull(manager);
        packageManager = manager;
    }

    /*
        parameters - package name, container id
     */

    @Override
    public ScriptResult apply(final String[] arguments) throws ApplyCommandHandlerException {
        LOGGER.debug("[InstallPackageCommand][execute] - begin - arguments: {}", Arrays.toString(arguments));
        try {
            final Parameters parameters = new Parameters(arguments);
            // Only positional values are counted here. Checking for none before reading index 0
            // turns an empty call into FAILED instead of a failed lookup.
            if (parameters.positional().isEmpty()) {
                LOGGER.error("[InstallPackageCommand][execute] Not enough parameters for {}", NAME);
                return ScriptResult.FAILED;
            }
            final String packageName = parameters.get(PACKAGE_NAME_INDEX);
            // A missing container id falls back to "0", the same default that install(name) uses.
            // For example, ["app"] gives container "0" and ["app", "3"] gives container "3".
            final String containerId = parameters.getElementAtOrDefault(PACKAGE_CONTAINER_INDEX, "0");

            final int result = packageManager.install(packageName, containerId);
            // Any nonzero code, such as -1 when the processor finds no stored package, skips this
            // return and reaches FAILED below.
            if (result == 0) {
                return ScriptResult.OK;
            }

        } catch (MobiControlException e) {
            LOGGER.error("[InstallPackageCommand][execute] InstallApplication failed", e);
        }
        return ScriptResult.FAILED;
    }

}
