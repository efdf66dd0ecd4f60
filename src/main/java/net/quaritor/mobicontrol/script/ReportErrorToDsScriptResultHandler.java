/*
 * Forwards the description of FAILED or NOT_EXECUTABLE results to the DS message logger and
 * ignores all other results.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Inject;

/**
 * {@link net.quaritor.mobicontrol.script.ScriptResultHandler} Implementation which logs failed results.
 */
public class ReportErrorToDsScriptResultHandler implements ScriptResultHandler {

    private final DsMessageLogger dsMessageLogger;

    @Inject
    ReportErrorToDsScriptResultHandler(DsMessageLogger dsMessageLogger) {
        this.dsMessageLogger = dsMessageLogger;
    }

    @Override
    public void onScriptFinished(ScriptResult scriptResult) {

        // ScriptResult equality compares only the result type, so a custom FAILED result with its
        // own description matches here too.
        if (ScriptResult.FAILED.equals(scriptResult) || ScriptResult.NOT_EXECUTABLE.equals(scriptResult)) {
            dsMessageLogger.error(scriptResult.getDescription());
        }
    }
}
