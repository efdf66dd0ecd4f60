package net.quaritor.mobicontrol.script.javascriptengine;

/**
 * Immutable pair of timeouts in milliseconds. The constructor is package-private, so instances are
 * built inside this package, for example by JavaScriptEngineStorage.get().
 */
public final class JavaScriptEngineSettings {
    // The maximum time of a single job execution.
    // If the execution time of a single job will exceed this limit,
    // then the JavaScript code evaluation will be interrupted.
    private final long jobTimeoutMillis;
    // The maximum sum of time for script execution in a single scope.
    // If the sum of execution time for all jobs during a session will exceed this limit,
    // then the JavaScript code evaluation will be interrupted.
    private final long scopeTimeoutMillis;

    JavaScriptEngineSettings(final long jobTimeoutMillis, final long scopeTimeoutMillis) {
        this.jobTimeoutMillis = jobTimeoutMillis;
        this.scopeTimeoutMillis = scopeTimeoutMillis;
    }

    public long getScopeTimeoutMillis() {
        return scopeTimeoutMillis;
    }

    public long getJobTimeoutMillis() {
        return jobTimeoutMillis;
    }
}
