/*
 * Script command that allows or disallows managing notifications, either for every package or for
 * a comma-separated list of packages. execute first checks that there are at least two arguments.
 * It then maps the first argument ("allow" or "disallow") to a disallowed flag. The second
 * argument goes to the all-packages call when it is "all"; otherwise it passes through the prefix
 * filter to the per-package call. Parse and manager failures are logged and end in FAILED, and
 * every other path returns OK.
 */
package net.quaritor.mobicontrol.notification;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.util.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppNotificationSettingsCommand implements ScriptCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(AppNotificationSettingsCommand.class);

    public static final String NAME = "notification_settings_change";

    private static final int ARGUMENTS_MINIMUM_LENGTH = 2;

    private static final String ALLOWED = "allow";

    private static final String DISALLOW = "disallow";

    private static final String ALL = "all";

    private static final String MOBICONTROL_PACKAGE_PREFIX = "net.quaritor.mobicontrol";

    private final AppNotificationSettingsManager appNotificationSettingsManager;

    @Inject
    /* package */ AppNotificationSettingsCommand(final AppNotificationSettingsManager appNotificationSettingsManager) {
        this.appNotificationSettingsManager = appNotificationSettingsManager;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {

        try {

            verifyArgumentsLength(arguments);

            final boolean isAllowed = isNotificationSettingsChangeAllowed(arguments);

            // Only the exact token "all" selects the global call. For example, ["disallow","all"]
            // calls disallowManageNotificationForAll(true), while ["allow","a.b,c.d"] calls
            // disallowManageNotification([a.b, c.d], false).
            if (ALL.equals(arguments[1])) {
                applyNotificationSettings(isAllowed);
            } else {
                applyNotificationSettings(arguments, isAllowed);
            }

        } catch (final ParseException | AppNotificationSettingsException exception) {
            // Only the exception message is logged, not the stack trace, and both exception types
            // give the same FAILED result.
            LOGGER.error("Failed to apply notification settings {}", exception.getMessage());
            return ScriptResult.FAILED;
        }

        return ScriptResult.OK;
    }

    /**
     * Splits arguments[1] on commas and drops every name starting with the MobiControl prefix, so
     * this command never changes the agent's own packages. For example,
     * "a.b,net.quaritor.mobicontrol.x" gives [a.b].
     */
    private static List<String> getPackageList(final String[] arguments) {
        final List<String> packageList = new ArrayList<>();
        final String[] packages = arguments[1].split(",");

        for (final String packageName : packages) {

            if (!packageName.startsWith(MOBICONTROL_PACKAGE_PREFIX)) {
                packageList.add(packageName);
            }

        }

        return packageList;
    }

    private static void verifyArgumentsLength(final String[] arguments) throws ParseException {
        // An action and a target are both required, so a one-element array fails here with
        // ParseException before arguments[1] is read.
        if (arguments != null && arguments.length < ARGUMENTS_MINIMUM_LENGTH) {
            throw new ParseException("Not enough parameters to apply notification settings");
        }
    }

    /**
     * The result is the value callers pass as isNotificationDisallowed: "allow" gives false and
     * "disallow" gives true. Any other action, including a differently cased one, throws
     * ParseException.
     */
    private static boolean isNotificationSettingsChangeAllowed(final String[] arguments) throws ParseException {

        final boolean isAllowed;
        final String action = arguments[0];

        if (ALLOWED.equals(action)) {
            isAllowed = false;
        } else if (DISALLOW.equals(action)) {
            isAllowed = true;
        } else {
            throw new ParseException("Invalid argument");
        }
        return isAllowed;
    }

    private void applyNotificationSettings(final boolean isNotificationDisallowed) throws AppNotificationSettingsException {
        LOGGER.info("Setting notification block {}", isNotificationDisallowed);
        appNotificationSettingsManager.disallowManageNotificationForAll(isNotificationDisallowed);
    }

    private void applyNotificationSettings(final String[] arguments, final boolean isNotificationDisallowed)
            throws AppNotificationSettingsException {
        final List<String> packageList = getPackageList(arguments);

        // If every listed name carries the MobiControl prefix, the list is empty and the manager
        // is not called at all, yet execute still returns OK.
        if (!packageList.isEmpty()) {
            LOGGER.info("apply notification settings {} for packages : {}", isNotificationDisallowed, packageList);
            appNotificationSettingsManager.disallowManageNotification(packageList, isNotificationDisallowed);
        }

    }

}
