/*
 * Implements a script command that shows or hides the agent icon. The first argument is matched
 * case-insensitively against hide or show to pick the icon-state manager call, and any other value
 * fails without changing the icon.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentIconStateManager;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Controls visibility of Agent Icon
 * </p>
 * Syntax:<blockquote>
 *
 * <pre>
 * <code>__agenticon <i>hide|show</i></code>
 * </pre>
 *
 * </blockquote>
 */
public class AgentIconCommand implements ScriptCommand {

    public static final String NAME = "__agenticon";

    private static final Logger LOGGER = LoggerFactory.getLogger(AgentIconCommand.class);

    private static final String HIDE = "hide";
    private static final String SHOW = "show";

    private static final int MINIMUM_ARGUMENT_COUNT = 1;
    private static final int ARGUMENT_INDEX = 0;

    private final AgentIconStateManager agentIconStateManager;

    @Inject
    public AgentIconCommand(AgentIconStateManager agentIconStateManager) {
        this.agentIconStateManager = agentIconStateManager;
    }

    @Override
    public ScriptResult execute(String[] args) {

        // An empty argument list fails before indexing, so reading args[0] never throws; any
        // arguments after the first are ignored.
        if (args.length < MINIMUM_ARGUMENT_COUNT) {
            LOGGER.error("not enough arguments");
            return ScriptResult.FAILED;
        }

        String visibilityArgument = args[ARGUMENT_INDEX];

        // Case-insensitive, so HIDE or Show also match; a null argument falls through to the
        // unrecognized branch because equalsIgnoreCase returns false for null.
        if (HIDE.equalsIgnoreCase(visibilityArgument)) {
            agentIconStateManager.hideAgentIcon();
        } else if (SHOW.equalsIgnoreCase(visibilityArgument)) {
            agentIconStateManager.showAgentIcon();
        } else {
            LOGGER.error("Unrecognized command: {}", visibilityArgument);
            return ScriptResult.FAILED;
        }

        return ScriptResult.OK;
    }
}
