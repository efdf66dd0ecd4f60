package net.quaritor.mobicontrol.script;

/**
 * Works on one command descriptor at a time instead of whole script text.
 */
public interface LegacyScriptDirectExecutor {
  /**
   * Executes a single line of a legacy script.
   * 
   * @return result of the execution
   */
  ScriptResult executeSingleLine(ScriptCommandDescriptor scriptCommandDescriptor);
  
  /**
   * Asynchronously executes a single line of a legacy script and passes the result to the result handler.
   */
  void executeSingleLineAsync(ScriptCommandDescriptor scriptCommandDescriptor, ScriptResultHandler resultHandler);
}
