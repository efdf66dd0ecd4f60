/*
 * Wraps a JavaScript callback and its argument list as a job, so it runs through the same job path
 * as other JavaScript jobs. Evaluation invokes the callback with the arguments as an array, under
 * the context's source name.
 */
package net.quaritor.mobicontrol.script.javascriptengine;

import java.util.List;

import net.quaritor.mobicontrol.script.javascriptengine.callback.JavaScriptCallback;
import net.quaritor.mobicontrol.script.javascriptengine.callback.JavaScriptCallbackArgument;

/**
 * Describes a job instance that is created to process a JavaScript
 * callback result.
 *
 */
public class CallbackJavaScriptJob extends JavaScriptJob {
    /**
     * Set once at construction and only reported by isTimedOut; evaluate ignores it.
     */
    private final boolean isTimedOut;

    private final JavaScriptCallback callback;
    private final List<JavaScriptCallbackArgument> callbackArguments;

    public CallbackJavaScriptJob(final JavaScriptCallback callback, final List<JavaScriptCallbackArgument> callbackArguments,
                                 final JavaScriptJobContext jobContext, final boolean isTimedOut) {
        // The superclass constructor takes the next job id from the context's scope, so each
        // construction advances that scope's counter.
        super(jobContext);

        this.callback = callback;
        this.callbackArguments = callbackArguments;
        this.isTimedOut = isTimedOut;
    }

    @Override
    public Object evaluate() {
        // The callback code is evaluated under the original sourceName.
        return callback.invoke(getSourceName(), callbackArguments.toArray());
    }

    public boolean isTimedOut() {
        return isTimedOut;
    }
}
