/*
 * Contract for running script text synchronously for a ScriptResult, or asynchronously, with or
 * without options.
 */
package net.quaritor.mobicontrol.script;

public interface ScriptExecutor {

    ScriptResult execute(String script);
    ScriptResult execute(String script, ScriptExecutionOptions options);
    void executeAsync(String script);
    void executeAsync(String script, ScriptExecutionOptions options);
}
