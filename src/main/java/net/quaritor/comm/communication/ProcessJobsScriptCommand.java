/*
 * Handles the process_jobs script command: "begin" sets the STARTED state, which is saved to
 * settings and acquires the wake lock, and "end" sets FINISHED, which is saved and releases it.
 * Because the state is stored, ProcessJobsStateController re-applies the last one on the
 * post-startup message.
 */
package net.quaritor.comm.communication;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptCommandException;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Script handler that allows to control permanent wake lock.</p>
 * <p>Usage: process_jobs begin | end</p>
 */
public class ProcessJobsScriptCommand implements ScriptCommand {

    public static final String NAME = "process_jobs";
    public static final int PARAM_LENGTH = 1;
    public static final String BEGIN = "begin";
    public static final String END = "end";
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessJobsScriptCommand.class);
    private final ProcessJobsStateController processJobsStateController;

    @Inject
    public ProcessJobsScriptCommand(ProcessJobsStateController processJobsStateController) {
        this.processJobsStateController = processJobsStateController;
    }

    @Override
    public ScriptResult execute(String[] args) throws ScriptCommandException {
        LOGGER.debug("- begin");

        ScriptResult scriptResult = ScriptResult.FAILED;

        // An empty argument array fails immediately; only the first argument is looked at.
        if (args.length < PARAM_LENGTH) {
            LOGGER.debug("- not enough parameters to execute command");
            return scriptResult;
        }

        // Exact, case-sensitive comparison: any word other than "begin" or "end" leaves the state
        // unchanged and returns FAILED.
        if (BEGIN.equals(args[0])) {
            processJobsStateController.setStateThenProcess(ProcessJobsState.STARTED);
            scriptResult = ScriptResult.OK;
        } else if (END.equals(args[0])) {
            processJobsStateController.setStateThenProcess(ProcessJobsState.FINISHED);
            scriptResult = ScriptResult.OK;
        }
        
        LOGGER.debug("- end");
        return scriptResult;
    }
}
