/*
 * Handles the permanent_wake_lock script command, whose first argument, "on" or "off", turns the
 * persistent wake lock on or off through PermanentWakeLockManager.
 */
package net.quaritor.comm.communication;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptCommandException;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Script command handler which allows to manage wake lock from script commands.</p>
 * <p><b>Usage:</b> permanent_wake_lock on | off</p>
 */
public class PermanentWakeLockScriptCommand implements ScriptCommand {

    public static final String NAME = "permanent_wake_lock";
    public static final int PARAM_LENGTH = 1;
    public static final String ON = "on";
    public static final String OFF = "off";
    private static final Logger LOGGER = LoggerFactory.getLogger(PermanentWakeLockScriptCommand.class);
    private final PermanentWakeLockManager permanentWakeLockManager;

    @Inject
    public PermanentWakeLockScriptCommand(PermanentWakeLockManager permanentWakeLockManager) {
        this.permanentWakeLockManager = permanentWakeLockManager;
    }

    @Override
    public ScriptResult execute(String[] args) throws ScriptCommandException {

        LOGGER.debug("- begin");
        // Starts as FAILED; only a recognised argument switches it to OK.
        ScriptResult scriptResult = ScriptResult.FAILED;

        // With no arguments the command fails at once; arguments past the first are ignored.
        if (args.length < PARAM_LENGTH) {
            LOGGER.debug("- not enough parameters to execute command");
            return scriptResult;
        }

        // Matching is exact and case-sensitive, so "permanent_wake_lock ON" or any other word
        // matches neither branch and returns FAILED without touching the wake lock, while
        // "permanent_wake_lock on" acquires it and returns OK.
        if (ON.equals(args[0])) {
            LOGGER.debug("- acquiring permanent wake lock");
            permanentWakeLockManager.acquireWakeLock();
            scriptResult = ScriptResult.OK;
        } else if (OFF.equals(args[0])) {
            LOGGER.debug("- releasing permanent wake lock");
            permanentWakeLockManager.releaseWakeLock();
            scriptResult = ScriptResult.OK;
        }

        LOGGER.debug("- end");
        return scriptResult;
    }
}
