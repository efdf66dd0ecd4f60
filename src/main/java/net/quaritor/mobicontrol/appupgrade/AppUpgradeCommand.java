/*
 * Script command "app_upgrade" that turns app upgrades on or off through an injected
 * AppUpgradeManager. execute takes the action from the first argument and an optional packages
 * string from the second, passes the packages to enable or disable, and maps the manager's boolean
 * to OK or FAILED. An empty argument array or an unrecognized action yields FAILED.
 */
package net.quaritor.mobicontrol.appupgrade;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptCommandException;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppUpgradeCommand implements ScriptCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(AppUpgradeCommand.class);
    private static final String EMPTY = "";
    private static final int ARGUMENTS_LENGTH_ONE = 1;

    private static final int ARGS_ACTION = 0;
    private static final int ARGS_PACKAGES = 1;

    private static final String ENABLE = "enable";
    private static final String DISABLE = "disable";

    public static final String NAME = "app_upgrade";

    private final AppUpgradeManager appUpgradeManager;

    @Inject
    public AppUpgradeCommand(AppUpgradeManager appUpgradeManager) {
        this.appUpgradeManager = appUpgradeManager;
    }

    /**
     * Script usage:
     * app_upgrade disable [PACKAGES]
     * app_upgrade enable [PACKAGES]
     * Any other action fails.
     */
    @Override
    public ScriptResult execute(String[] args) throws ScriptCommandException {
        LOGGER.debug("- begin - arguments: {}", Arrays.toString(args));
        // Rejecting an empty array here means args[ARGS_ACTION] below cannot go out of bounds.
        if (args.length < ARGUMENTS_LENGTH_ONE) {
            LOGGER.error("Invalid number of parameters for {}", NAME);
            return ScriptResult.FAILED;
        }

        String action = args[ARGS_ACTION];
        // A missing second argument becomes an empty string: ["enable"] calls enable("").
        // Arguments after the second are ignored.
        String packages = getPackages(args);
        // Stays false for any action other than exactly "enable" or "disable". For example,
        // "Enable" returns FAILED without calling the manager.
        boolean success = false;

        if (DISABLE.equals(action)) {
            success = appUpgradeManager.disable(packages);

        } else if (ENABLE.equals(action)) {
            success = appUpgradeManager.enable(packages);
        }

        LOGGER.debug("- end - OK");
        return success ? ScriptResult.OK : ScriptResult.FAILED;
    }

    private static String getPackages(String[] args) {
        return args.length > ARGS_PACKAGES ? args[ARGS_PACKAGES] : EMPTY;
    }
}
