/*
 * Supplies the single-argument execute and executeAsync by delegating with
 * ScriptExecutionOptions.DEFAULT_OPTIONS. It also provides a shared finish hook that resets the
 * options' recorder when one is present.
 */
package net.quaritor.mobicontrol.script;

public abstract class BaseScriptExecutor implements ScriptExecutor {

  protected static final String INSIDE_AGENT_PREFIX = "insideagent ";

  @Override
  public ScriptResult execute(String scriptText) {
    return execute(scriptText, ScriptExecutionOptions.DEFAULT_OPTIONS);
  }

  @Override
  public void executeAsync(String scriptText) {
    executeAsync(scriptText, ScriptExecutionOptions.DEFAULT_OPTIONS);
  }


  void onScriptFinished(final ExecutionRecorder recorder) {
    if (recorder != null) {
      recorder.resetRecord();
    }
  }

}
