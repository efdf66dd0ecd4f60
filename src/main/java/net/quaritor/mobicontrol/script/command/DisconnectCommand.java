/*
 * Implements the disconnect script command. It ignores all arguments, asks the connectivity
 * manager for an explicit disconnect, and returns OK or FAILED from that call's boolean result.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.ConnectivityManager;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Disconnect script command
 * explicitly tears down the connection
 *
 */
public class DisconnectCommand implements ScriptCommand {

	public static final String NAME = "disconnect";

	private final static Logger LOGGER = LoggerFactory.getLogger(DisconnectCommand.class);

    private final ConnectivityManager connectivityManager;

	@Inject
    DisconnectCommand(final ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;

	}

	@Override
	public ScriptResult execute(final String[] args) {

		// A false return is logged as a failed disconnect message and turned into FAILED; no retry
		// is made.
		if (connectivityManager.disconnectExplicit()) {
			return ScriptResult.OK;
		} else {
			LOGGER.error("- failed sending disconnect message to tear down connection");
			return ScriptResult.FAILED;
		}

	}
}
