package net.quaritor.mobicontrol.script.javascriptengine;

import java.util.List;

import net.quaritor.mobicontrol.script.ScriptResultHandler;
import net.quaritor.mobicontrol.script.javascriptengine.callback.JavaScriptCallback;
import net.quaritor.mobicontrol.script.javascriptengine.callback.JavaScriptCallbackArgument;

/**
 * Creates the jobs run by JavaScriptEngineManager. A main job starts evaluation of a script and
 * reports to the given handler. A callback job resumes work inside an existing
 * JavaScriptJobContext, so it shares that context's scope and source name. A timed-out callback
 * job lets JavaScript react to a job timeout.
 */
public interface JavaScriptJobFactory {
    /**
     * Creates a job that will evaluate the given javaScript code script.
     * The script result will be reported back to the given scriptResultHandler.
     * @param sourceName is the name of source code for logging or debuging
     * @param script is the JavaScript source code to evaluate
     * @param scriptResultHandler is the result handler
     * @return main job to be evaluated by JavaScriptEngineManager
     */
    JavaScriptJob createMainJob(final String sourceName, final String script, final ScriptResultHandler scriptResultHandler,
                                final boolean isPackageInstallAllowed);

    /**
     * Creates a job that passes the result of the previously evaluated job to the callback callback.
     * @param callback is the JavaScript callback
     * @param callbackArguments are the arguments provided to the callback
     * @return a callback job to be evaluated by JavaScriptEngineManager
     */
    CallbackJavaScriptJob createCallbackJob(final JavaScriptCallback callback, final List<JavaScriptCallbackArgument> callbackArguments,
                                            final JavaScriptJobContext jobContext);

    /**
     * Creates a job that notifies JavaScript about the JavaScript job timeout.
     * @param callback is the JavaScript callback
     * @param callbackArguments are the arguments provided to the callback
     * @return a callback job to be evaluated by JavaScriptEngineManager
     */
    CallbackJavaScriptJob createTimedOutCallbackJob(final JavaScriptCallback callback, final List<JavaScriptCallbackArgument> callbackArguments,
                                                    final JavaScriptJobContext jobContext);

    /**
     * Sets the scope timeout.
     * @param scopeTimeout is the timeout in milliseconds to be applied in the scope
     * @return false if the input timeout is invalid
     */
    boolean setScopeTimeout(long scopeTimeout);
}
