/*
 * Restarts the agent at once when the first argument is --immediately, in any letter case, and
 * otherwise defers the restart until the agent is idle. Both branches return OK_NEEDS_RESTART, and
 * parameters after the first are ignored.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentRestartManager;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script command to restart the agent.
 */
public class RestartAgentCommand implements ScriptCommand {
	public static final String NAME = "restartagent";

	private static final Logger LOGGER = LoggerFactory.getLogger(RestartAgentCommand.class);

	private static final String IMMEDIATELY_ARGUMENT = "--immediately";

	private final AgentRestartManager agentRestartManager;

	@Inject
	public RestartAgentCommand(final AgentRestartManager agentRestartManager) {
		this.agentRestartManager = agentRestartManager;
	}

	@Override
	public ScriptResult execute(final String[] params) {
		// The length check keeps an empty parameter array on the idle path instead of indexing
		// past its end.
		if (params.length >= 1 && IMMEDIATELY_ARGUMENT.equalsIgnoreCase(params[0])) {
			LOGGER.info("Terminating process now...");
			agentRestartManager.restartAgent();
		} else {
			LOGGER.info("Scheduling restart of agent for when we're idle.");
			agentRestartManager.restartAgentWhenIdle();
		}

		return ScriptResult.OK_NEEDS_RESTART;
	}
}
