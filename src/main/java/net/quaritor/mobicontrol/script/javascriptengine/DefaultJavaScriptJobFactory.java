/*
 * Builds the jobs the script engine runs. Each main job gets its own JavaScriptScope, numbered
 * from a shared atomic counter and given the scope timeout current at that moment. Callback jobs
 * reuse the job context passed in, so they share that scope and its time slot. A new scope timeout
 * only affects scopes created after the call, since each scope receives the value as a primitive
 * when it is built.
 */
package net.quaritor.mobicontrol.script.javascriptengine;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.quaritor.mobicontrol.script.ScriptConstants;
import net.quaritor.mobicontrol.script.ScriptResultHandler;
import net.quaritor.mobicontrol.script.javascriptengine.callback.JavaScriptCallback;
import net.quaritor.mobicontrol.script.javascriptengine.callback.JavaScriptCallbackArgument;

/**
 * Every main job opens a new scope with the next scope id and the current scope timeout as its time
 * slot; callback jobs stay in the scope of the context they are given.
 */
public class DefaultJavaScriptJobFactory implements JavaScriptJobFactory {
    /**
     * Starts at 0 and is incremented before use, so the first scope gets id 1. incrementAndGet
     * keeps ids distinct when main jobs are created on several threads.
     */
    private final AtomicInteger lastScopeId = new AtomicInteger();
    /**
     * Volatile so that a timeout set on one thread is seen by the next createMainJob on another.
     */
    private volatile long scopeTimeout = ScriptConstants.DEFAULT_SCOPE_TIMEOUT_IN_MILLIS;

    @Override
    public JavaScriptJob createMainJob(final String sourceName, final String script, final ScriptResultHandler scriptResultHandler,
                                       final boolean isPackageInstallAllowed) {
        final JavaScriptScope scope = new JavaScriptScope(scriptResultHandler, lastScopeId.incrementAndGet(),
                isPackageInstallAllowed, scopeTimeout);
        return new MainJavaScriptJob(new JavaScriptJobContext(sourceName, scope), script);
    }

    @Override
    public CallbackJavaScriptJob createCallbackJob(final JavaScriptCallback callback, final List<JavaScriptCallbackArgument> callbackArguments,
                                                   final JavaScriptJobContext jobContext) {
        // The boolean passed here (false) and in createTimedOutCallbackJob (true) is the only
        // difference between the two kinds of callback job.
        return new CallbackJavaScriptJob(callback, callbackArguments, jobContext, false);
    }

    @Override
    public CallbackJavaScriptJob createTimedOutCallbackJob(final JavaScriptCallback callback, final List<JavaScriptCallbackArgument> callbackArguments,
                                                           final JavaScriptJobContext jobContext) {
        return new CallbackJavaScriptJob(callback, callbackArguments, jobContext, true);
    }

    @Override
    public boolean setScopeTimeout(final long scopeTimeout) {
        // Zero or negative values are refused and leave the previous timeout in place.
        if (scopeTimeout <= 0) {
            return false;
        }
        this.scopeTimeout = scopeTimeout;
        return true;
    }
}
