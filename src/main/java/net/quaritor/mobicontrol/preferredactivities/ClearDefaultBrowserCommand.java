/*
 * Script command that clears the default browser through DefaultBrowserSettingManager. It returns
 * OK when the manager call succeeds and FAILED when it throws ManagerGenericException.
 */
package net.quaritor.mobicontrol.preferredactivities;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clear default browser.
 */
public class ClearDefaultBrowserCommand implements ScriptCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClearDefaultBrowserCommand.class);
    private final DefaultBrowserSettingManager defaultBrowserSettingManager;

    public static final String NAME = "clear_default_browser";

    @Inject
    public ClearDefaultBrowserCommand(DefaultBrowserSettingManager defaultBrowserSettingManager) {
        this.defaultBrowserSettingManager = defaultBrowserSettingManager;
    }

    @Override
    public ScriptResult execute(String[] args) {
        try {
            defaultBrowserSettingManager.clearDefaultBrowser();
            return ScriptResult.OK;
        } catch (ManagerGenericException e) {
            // The exception is logged here rather than rethrown, so callers see only the FAILED
            // result.
            LOGGER.error("Failed to clear default browser ", e);
            return ScriptResult.FAILED;
        }
    }
}
