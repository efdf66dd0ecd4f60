/*
 * Script command that takes a package name as its first argument and clears that package's
 * persistent preferred activities through PreferredActivitiesManager. It returns OK on success. An
 * argument list that fails isValid, or a ManagerGenericException, is logged and yields FAILED
 * through the single return at the end.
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
 * Clear persistent preferred activities.
 */
public class ClearPreferredActivitiesCommand implements ScriptCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClearPreferredActivitiesCommand.class);
    private final PreferredActivitiesManager preferredActivitiesManager;

    public static final String NAME = "clear_preferred_activities";
    
    /**
     * Only args[0] is used; any extra arguments are ignored.
     */
    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;

    @Inject
    public ClearPreferredActivitiesCommand(PreferredActivitiesManager preferredActivitiesManager) {
        this.preferredActivitiesManager = preferredActivitiesManager;
    }

    @Override
    public ScriptResult execute(String[] args) {
        if (isValid(args)) {
            String activity = args[0];

            try {
                preferredActivitiesManager.clearPersistentPreferredActivities(activity);
                return ScriptResult.OK;
            } catch (ManagerGenericException e) {
                // No return inside the catch, so control falls through to the shared FAILED return
                // below.
                LOGGER.error("Failed to clear prefer Activity '{}'", activity, e);
            }
        } else {
            LOGGER.error("Missing argument for '{}' script command", NAME);
        }

        return ScriptResult.FAILED;
    }

    private static boolean isValid(final String[] args) {
        // The length check comes first, so args[0] is read only when it exists; for example, an
        // empty array returns false without an index error. The check also rejects a first
        // argument that StringUtils.isEmpty reports as empty.
        return args.length >= ARGUMENTS_MINIMUM_LENGTH && !StringUtils.isEmpty(args[0]);
    }
}
