package net.quaritor.mobicontrol.script;

/**
 * Handler is called when the script is finished.
 * 
 */
public interface ScriptResultHandler {

    /**
     * Called when the list of script commands has been executed.
     * @param result Result of the script execution.
     */
    void onScriptFinished(ScriptResult result);

}
