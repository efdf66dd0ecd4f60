package net.quaritor.mobicontrol.script;

import com.google.common.base.Optional;

import java.io.File;

public interface ScriptFileExecutor {
    /**
     * Executes the script file found at the given path.
     *
     * @param scriptPath full path to the script file
     * @return the result of the script execution
     */
    ScriptResult executeFromScriptFolder(String scriptPath);

    /**
     * Executes the script file found at the given path.
     *
     * @param scriptPath full path to the script file
     */
    void executeAsyncFromScriptFolder(String scriptPath);

    /**
     * Executes the script file found at the given path and passes the result to the handler.
     *
     * @param scriptPath    full path to the script file
     * @param resultHandler callback method to handle the execution result
     */
    void executeAsyncFromScriptFolder(String scriptPath, ScriptResultHandler resultHandler);

    /**
     * Takes a File rather than a path and has no result handler, so the outcome is not returned.
     */
    void executeAsync(File scriptFile);

    void onRebootScriptPostprocessing(String scriptFilePath);

    /**
     * Returns Optional, so callers must handle the absent case rather than null.
     */
    Optional<String> onRebootScriptPreprocessing(String scriptFilePath);
}
