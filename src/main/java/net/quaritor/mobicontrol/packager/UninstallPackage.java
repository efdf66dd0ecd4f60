/*
 * Script command that uninstalls a package. It parses its string arguments, takes the first
 * positional value as the package name and an optional second as the policy name, and passes both
 * to the injected package processor; a MobiControlException becomes a failed result.
 */
package net.quaritor.mobicontrol.packager;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.script.command.Parameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UninstallPackage implements ScriptCommand {
    public static final String NAME = "__uninstallpackage";
    private static final Logger LOGGER = LoggerFactory.getLogger(UninstallPackage.class);
    private final static int PACKAGE_NAME_INDEX = 0;
    private final static int PACKAGE_CONTAINER_INDEX = 1;

    private final SotiPackageProcessor packageProcessor;

    @Inject
    UninstallPackage(final SotiPackageProcessor packageProcessor) {
        this.packageProcessor = packageProcessor;
    }

    @Override
    public ScriptResult execute(final String[] parameters) {
        final Parameters parsedParameters = new Parameters(parameters);
        final List<String> commandParameters = parsedParameters.positional();
        // Only the package name is required; an empty positional list fails before the processor
        // is called.
        if (commandParameters.isEmpty()) {
            LOGGER.error("{} command requires at least one parameter", NAME);
            return ScriptResult.FAILED;
        }
        final String packageToRemove = parsedParameters.get(PACKAGE_NAME_INDEX);
        // With no second argument, the policy name falls back to the string "0".
        final String policyName = parsedParameters.getElementAtOrDefault(PACKAGE_CONTAINER_INDEX, "0");
        ScriptResult result = ScriptResult.OK;
        try {
            // The int the processor returns is ignored; only a thrown exception sets FAILED.
            packageProcessor.uninstallPackage(packageToRemove, policyName);
        } catch(MobiControlException ex) {
            LOGGER.error("Cannot install package:", ex);
            result = ScriptResult.FAILED;
        }
        return result;
    }
}
