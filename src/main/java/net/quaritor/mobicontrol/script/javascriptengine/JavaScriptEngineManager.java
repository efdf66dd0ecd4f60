package net.quaritor.mobicontrol.script.javascriptengine;

import kotlin.Pair;

import net.quaritor.mobicontrol.script.ScriptResult;

/**
 * {@code JavaScriptEngineManager} defines the API of the component responsible for JavaScript evaluation.
 * In addition to evaluating a JavaScript source code it provides a way to set evaluation timeouts.
 *
 */
public interface JavaScriptEngineManager {
    /**
     * Sets the scope timeout.
     *
     * <p>Timeout starts after job has been received by client
     * and ends on acknowledgment of the final job result.</p>
     *
     * @param scopeTimeout is the timeout duration in milliseconds.
     * @return true if timeout is set, false otherwise.
     */
    boolean setScopeTimeout(long scopeTimeout);

    /**
     * Sets the job timeout.
     *
     * <p>Timeout starts and ends upon evaluation of a single JavaScript callback job.</p>
     *
     * @param jobTimeout is the timeout duration in milliseconds.
     * @return true if timeout is set, false otherwise.
     */
    boolean setJobTimeout(long jobTimeout);

    /**
     * Evaluates the given job and returns the computation result.
     * This method is used to evaluate jobs on scheduled executor for JS engine.
     * @param job is the job to be evaluated.
     * @return the script result of the evaluation and an optional command to run afterwards.
     */
    Pair<ScriptResult, Runnable> evaluate(JavaScriptJob job);

    /**
     * Returns the {@link JavaScriptJobContext} used to create the JavaScriptJob that is being evaluated currently.
     * @return current {@link JavaScriptJobContext}
     */
    JavaScriptJobContext getCurrentJobContext();
}
