/*
 * Implements the connect script command. It starts an asynchronous connection when the connection
 * schedule reports it is ready, or regardless of the schedule when the first argument is -f, and
 * maps the connectivity manager's boolean answer to OK or FAILED.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.comm.connectionschedule.ConnectionScheduleManager;
import net.quaritor.mobicontrol.agent.ConnectivityManager;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 'connect' script command
 * connects if the connection schedule is ready to connect, or unconditionally with "-f"
 *
 */
public class ConnectCommand implements ScriptCommand {
    public static final String NAME = "connect";
    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectCommand.class);
    private final ConnectivityManager connectivityManager;
    private final ConnectionScheduleManager connectionManager;

    private static final String PARAM_FORCE = "-f";

    @Inject
    ConnectCommand(final ConnectionScheduleManager connectionManager, final ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
        this.connectionManager = connectionManager;
    }

    @Override
    public ScriptResult execute(final String[] args) {

        boolean shouldForcedConnect = false;

        if (args.length > 0) {
            // Matched case-insensitively, so -F also forces; any other first argument is ignored
            // rather than rejected.
            if (PARAM_FORCE.equalsIgnoreCase(args[0])) {
                shouldForcedConnect = true;
            }
        }

        if (shouldForcedConnect || connectionManager.isReadyToConnect()) {
            // The force flag is passed through as well, and the returned boolean decides the
            // result.
            if (connectivityManager.connectAsync(shouldForcedConnect)) {
                return ScriptResult.OK;
            } else {
                return ScriptResult.FAILED;
            }
        } else {
            // Reached only when the command is not forced and the schedule is not ready to
            // connect.
            LOGGER.error("Device could not connect because of invalid mode/state!");
            return ScriptResult.FAILED;
        }
    }
}
