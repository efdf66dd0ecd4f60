/*
 * Kinds of script results. Each one carries whether it stops the remaining commands and whether it
 * counts as success; LegacyScriptExecutor reads both flags.
 */
package net.quaritor.mobicontrol.script;

/**
 * Result type of a script execution
 */
public enum ScriptResultType {
    OK(false, true),
    OK_NEEDS_RESTART(false, true),
    FAILED(false, false),
    /**
     * Only TERMINATED and ABORTED stop execution, and only OK and OK_NEEDS_RESTART count as
     * successful.
     */
    TERMINATED(true, false),
    ABORTED(true, false),
    NOT_SUPPORTED(false, false),
    NOT_EXECUTABLE(false, false),
    NO_RESULT(false, false);

    private final boolean stopExecutionFlag;
    private final boolean successfulFlag;

    ScriptResultType(boolean stopExecutionFlag, boolean successfulFlag) {
        this.stopExecutionFlag = stopExecutionFlag;
        this.successfulFlag = successfulFlag;
    }

    public boolean isSuccessfulFlag() {
        return successfulFlag;
    }

    public boolean isStopExecutionFlag() {
        return stopExecutionFlag;
    }
}
