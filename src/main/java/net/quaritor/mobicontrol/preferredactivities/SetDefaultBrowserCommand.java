/*
 * Script command that sets the default browser to the package named in its first argument, through
 * DefaultBrowserSettingManager. It returns OK on success. An invalid argument list, or a
 * ManagerGenericException from the manager, is logged and produces FAILED.
 */
package net.quaritor.mobicontrol.preferredactivities;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets default browser command.
 */
public class SetDefaultBrowserCommand implements ScriptCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(SetDefaultBrowserCommand.class);
    private final DefaultBrowserSettingManager defaultBrowserSettingManager;

    public static final String NAME = "set_default_browser";
    
    /**
     * Only args[0] is read; further arguments have no effect.
     */
    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;

    @Inject
    public SetDefaultBrowserCommand(DefaultBrowserSettingManager defaultBrowserSettingManager) {
        this.defaultBrowserSettingManager = defaultBrowserSettingManager;
    }

    @Override
    public ScriptResult execute(String[] args) {
        if (isValid(args)) {
            String browser = args[0];

            try {
                defaultBrowserSettingManager.setDefaultBrowser(browser);
                return ScriptResult.OK;
            } catch (ManagerGenericException e) {
                // Logged with the requested browser name, then control falls through to the FAILED
                // return.
                LOGGER.error("Failed to set default browser to '{}'", browser, e);
            }
        } else {
            LOGGER.error("Missing argument for '{}' script command", NAME);
        }

        return ScriptResult.FAILED;
    }

    private static boolean isValid(final String[] args) {
        // Checking the length before indexing keeps an empty array from throwing; e.g. a
        // zero-length args gives false. A first argument that StringUtils.isEmpty rejects also
        // fails.
        return args.length >= ARGUMENTS_MINIMUM_LENGTH && !StringUtils.isEmpty(args[0]);
    }
}
