package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Map;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptParser;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.toggle.ToggleRouter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides implementation of the "apply" script command.
 * <p>
 * The first argument selects the nested command, which is dispatched to the matching {@link ApplyCommandHandler}
 * with the remaining arguments.
 *
 */
public class ApplyCommand implements ScriptCommand {
    public static final String NAME = "apply";
    private static final Logger LOGGER = LoggerFactory.getLogger(ApplyCommand.class);
    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;

    private final AdminModeManager adminModeManager;
    private final Map<String, ApplyCommandHandler> applyCommandHandlerMapping;
    private final OnMissingApplyCommandHandler onMissingApplyCommandHandler;

    /**
     * Creates an instance of the ApplyCommand
     *
     * @param adminModeManager The admin mode manager used to determine if in admin mode.
     * @param applyCommandHandlerMapping The mapping of apply commands to their handlers. The map is case-sensitive.
     * @param onMissingApplyCommandHandler Strategy that called when apply command is not present in the **applyCommandHandlerMapping**
     */
    @Inject
    public ApplyCommand(AdminModeManager adminModeManager,
                        @ApplyHandlers Map<String, ApplyCommandHandler> applyCommandHandlerMapping,
                        OnMissingApplyCommandHandler onMissingApplyCommandHandler) {
        this.adminModeManager = adminModeManager;
        this.applyCommandHandlerMapping = applyCommandHandlerMapping;
        this.onMissingApplyCommandHandler = onMissingApplyCommandHandler;
    }

    @Override
    public ScriptResult execute(String[] args) {
        LOGGER.debug("Received 'apply' command: {}", Arrays.toString(args));

        if (args.length < ARGUMENTS_MINIMUM_LENGTH) {
            LOGGER.error("Not enough parameters for {} command", NAME);
            return ScriptResult.FAILED;
        }

        String argument = args[0];

        // Calls to execute guarantee at least one argument, so the nested array has length zero or
        // more. It is built before the lookup so that the missing-handler strategy also receives
        // it.
        final String[] nestedArgs = toApplyCommandHandlerArgs(args);

        // The lookup is case-sensitive, so "Package" does not match a "package" key.
        if (applyCommandHandlerMapping.containsKey(argument)) {
            return applyInternal(argument, nestedArgs);
        } else {
            LOGGER.error("{} argument '{}' is not supported", NAME, argument);
            onMissingApplyCommandHandler.handleMissing(argument, nestedArgs);
            return ScriptResult.FAILED;
        }
    }

    private ScriptResult applyInternal(String argument, String[] nestedArgs) {
        // While the toggle is enabled, 'apply package' is skipped and reported as successful.
        if (ToggleRouter.isEnabledStatic(ScriptParser.MC_203739_TOGGLE_ID) && "package".equals(argument)) {
            LOGGER.debug("MC-203739 toggle enabled -- skipping 'apply package <package>' command from server");
            return ScriptResult.OK;
        }

        try {
            // Leaves admin mode before running the handler, so the handler always runs in user
            // mode.
            if (adminModeManager.isAdminMode()) {
                adminModeManager.enterUserMode();
            }

            return applyCommandHandlerMapping.get(argument).apply(nestedArgs);
        } catch (ApplyCommandHandlerException e) {
            // A handler exception becomes FAILED. Any other exception type propagates to the
            // caller.
            LOGGER.error("Failed executing {} command for {}, err={}", NAME, argument, e);
            return ScriptResult.FAILED;
        }
    }

    /**
     * Drops the nested command name, so ["package", "x"] becomes ["x"] and ["package"] becomes [].
     */
    private static String[] toApplyCommandHandlerArgs(String[] args) {
        final String[] nestedArgs = new String[args.length - 1];
        System.arraycopy(args, 1, nestedArgs, 0, nestedArgs.length);
        return nestedArgs;
    }

}
