package net.quaritor.mobicontrol.script.javascriptengine;

/**
 * Describes common state of a job and the operations that can be performed on it.
 * <p>
 * Job represents the work that has to be perfromed by the JavaScriptEngineManager:
 * immediate javaScript code evaluation like {@code MainJavaScriptJob}
 * or a callback like {@code CallbackJavaScriptJob}.
 *
 */
public abstract class JavaScriptJob {
    private final JavaScriptJobContext jobContext;
    private final int jobId;

    public JavaScriptJob(final JavaScriptJobContext jobContext) {
        this.jobContext = jobContext;

        // Each construction consumes the scope's next id, so ids start at 1 and increase within
        // one scope. Different scopes reuse the same ids.
        jobId=jobContext.getScope().getNextCallbackJobId();
    }

    public String getSourceName() {
        return jobContext.getSourceName();
    }

    public JavaScriptScope getScope() {
        return jobContext.getScope();
    }

    public JavaScriptJobContext getJobContext() {
        return jobContext;
    }

    public abstract Object evaluate();

    @Override
    public String toString() {
        // The ids are used only in log text, e.g. "JavaScript job '2' in scope '7'".
        return String.format("JavaScript job '%d' in scope '%d'", jobId, jobContext.getScope().getId());
    }
}
