/*
 * Result of a script or command, made of a description and a result type. The shared constants use
 * the type name as the description. Success and stop decisions are delegated to the type's flags.
 */
package net.quaritor.mobicontrol.script;

import java.io.Serializable;

public class ScriptResult implements Serializable {
    public static final ScriptResult FAILED = fromResultType(ScriptResultType.FAILED);
    public static final ScriptResult OK = fromResultType(ScriptResultType.OK);
    public static final ScriptResult OK_NEEDS_RESTART = fromResultType(ScriptResultType.OK_NEEDS_RESTART);
    public static final ScriptResult TERMINATED = fromResultType(ScriptResultType.TERMINATED);
    public static final ScriptResult ABORTED = fromResultType(ScriptResultType.ABORTED);
    public static final ScriptResult NOT_EXECUTABLE = fromResultType(ScriptResultType.NOT_EXECUTABLE);
    public static final ScriptResult NO_RESULT = fromResultType(ScriptResultType.NO_RESULT);

    private final String description;
    private final ScriptResultType resultType;

    public ScriptResult(String description, ScriptResultType resultType) {
        this.description = description;
        this.resultType = resultType;
    }

    public static ScriptResult fromDescriptionAndResult(String description, ScriptResultType resultType) {
        return new ScriptResult(description, resultType);
    }

    public static ScriptResult fromResultType(ScriptResultType resultType) {
        // The description is the enum name, e.g. "FAILED".
        return new ScriptResult(resultType.toString(), resultType);
    }

    public String getDescription() {
        return description;
    }

    public boolean shouldStopExecution() {
        return resultType.isStopExecutionFlag();
    }

    public ScriptResultType getResultType() {
        return resultType;
    }

    @Override
    public String toString() {
        return "ScriptResult{" +
                "description='" + description + '\'' +
                ", resultType=" + resultType +
                '}';
    }

    public boolean isSuccessful() {
        return resultType.isSuccessfulFlag();
    }

    /**
     * Only the result type is compared, so new ScriptResult("disk full", FAILED) equals
     * ScriptResult.FAILED.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ScriptResult that = (ScriptResult) o;

        return resultType == that.resultType;
    }

    @Override
    public int hashCode() {
        // Hashes only the result type to stay consistent with equals; a null type gives 0.
        return (resultType != null ? resultType.hashCode() : 0);
    }
}
