/*
 * Handles an apply command by asking the JavaScript executor to apply the engine settings, mapping
 * its boolean outcome to OK or FAILED.
 */
package net.quaritor.mobicontrol.script.javascriptengine;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.JavaScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandlerException;

public class JavaScriptEngineApplyHandler implements ApplyCommandHandler {
    public static final String NAME ="JavaScriptEngine";
    private final JavaScriptExecutor javaScriptExecutor;

    @Inject
    public JavaScriptEngineApplyHandler(final JavaScriptExecutor javaScriptExecutor) {
        this.javaScriptExecutor = javaScriptExecutor;
    }

    @Override
    public ScriptResult apply(final String[] strings) throws ApplyCommandHandlerException {
        // The command's string arguments are ignored; only the executor's true or false result
        // decides the ScriptResult.
        if (javaScriptExecutor.applyJavaScriptEngineSettings()) {
            return ScriptResult.OK;
        } else {
            return ScriptResult.FAILED;
        }
    }
}
