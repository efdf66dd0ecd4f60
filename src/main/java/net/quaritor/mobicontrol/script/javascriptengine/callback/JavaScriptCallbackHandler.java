/*
 * Registers JavaScript callbacks with an invocation timeout and schedules them as jobs, so that
 * for a timeout-aware callback only the first of its regular invocation or its timeout runs.
 * registerCallback arms a timeout with the job scheduler and records the callback in the shared
 * registry. Then either scheduleCallback or the firing timeout builds a callback job and, when
 * timeout-aware, removes the registry entry before scheduling it. That removal is the gate:
 * whichever path removes the entry first schedules its job, and the other is skipped. setTimeout
 * and clearTimeout reuse the same path for plain timers.
 */
package net.quaritor.mobicontrol.script.javascriptengine.callback;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.script.javascriptengine.CallbackJavaScriptJob;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptJobContext;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptJobFactory;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptJobScheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaScriptCallbackHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(JavaScriptCallbackHandler.class);

    private final Provider<JavaScriptJobScheduler> jsJobSchedulerProvider;
    private final JavaScriptJobFactory jobFactory;
    private final JavaScriptCallbackRegistry callbackRegistry;


    @Inject
    public JavaScriptCallbackHandler(Provider<JavaScriptJobScheduler> jsJobSchedulerProvider,
                                     JavaScriptJobFactory jobFactory,
                                     JavaScriptCallbackRegistry callbackRegistry) {
        this.jsJobSchedulerProvider = jsJobSchedulerProvider;
        this.jobFactory = jobFactory;
        this.callbackRegistry = callbackRegistry;
    }

    /**
     * The timeout is armed before the registry entry is added, and the job context current at
     * registration is captured. The returned uid identifies the armed timeout for
     * cancelTimeoutByUid.
     */
    public int registerCallback(JavaScriptCallback callback,
                                Optional<JavaScriptCallbackCleanup> cleanup,
                                TimedOutCallbackArgumentEvaluator timedOutCallbackArgumentEvaluator) {
        JavaScriptJobScheduler scheduler = jsJobSchedulerProvider.get();
        JavaScriptJobContext jobContext = scheduler.getCurrentJobContext();
        JavaScriptJobScheduler.RegisteredFuture registeredFuture = scheduler.scheduleInvocationTimeout(
                () -> triggerInvocationTimeout(callback),
                callback.getInvocationTimeoutMillis()
        );
        callbackRegistry.add(callback, jobContext, cleanup,
                timedOutCallbackArgumentEvaluator, registeredFuture.future);
        return registeredFuture.registryUid;
    }


    /**
     * With removeInvocationTimeout set, the callback must still be registered, and it runs in the
     * job context saved at registration. An absent entry means the timeout already claimed it.
     * With the flag unset, the current job context is used and the registry is not consulted.
     */
    public void scheduleCallback(JavaScriptCallback javaScriptCallback,
                                 List<JavaScriptCallbackArgument> arguments,
                                 boolean removeInvocationTimeout) {
        JavaScriptJobContext jobContext;
        if (removeInvocationTimeout) {
            Optional<JavaScriptCallbackRegistry.RegisteredCallbackData> opt =
                    callbackRegistry.getRegisteredCallbackData(javaScriptCallback);
            if (!opt.isPresent()) {
                LOGGER.info("Scheduling skipped: callback scheduled after timeout expired");
                return;
            } else {
                jobContext = opt.get().getJobContext();
            }
        } else {
            jobContext = jsJobSchedulerProvider.get().getCurrentJobContext();
        }

        CallbackJavaScriptJob job = jobFactory.createCallbackJob(javaScriptCallback, arguments, jobContext);
        scheduleForExecution(javaScriptCallback, job, removeInvocationTimeout);
    }

    /**
     * Registers a timer with no cleanup and an evaluator that yields an empty list, so the
     * callback runs with no arguments once its invocation timeout elapses.
     */
    public int setTimeout(JavaScriptCallback callback) {
        return registerCallback(callback, Optional.absent(), new TimedOutCallbackArgumentEvaluator() {
            @Override
            public List<JavaScriptCallbackArgument> evaluate() {
                return Collections.emptyList();
            }
        });
    }

    /**
     * Cancels the armed timeout by the uid that setTimeout returned.
     */
    public void clearTimeout(int timeoutId) {
        JavaScriptJobScheduler scheduler = jsJobSchedulerProvider.get();
        scheduler.cancelTimeoutByUid(timeoutId);
    }

    /**
     * Runs when the timeout elapses. A missing entry means a regular invocation already removed
     * it, so nothing happens.
     */
    private void triggerInvocationTimeout(JavaScriptCallback javaScriptCallback) {
        Optional<JavaScriptCallbackRegistry.RegisteredCallbackData> opt =
                callbackRegistry.getRegisteredCallbackData(javaScriptCallback);
        if (opt.isPresent()) {
            JavaScriptCallbackRegistry.RegisteredCallbackData data = opt.get();
            JavaScriptJobContext jobContext = data.getJobContext();
            List<JavaScriptCallbackArgument> arguments = data.getTimedOutCallbackArgumentEvaluator().evaluate();
            CallbackJavaScriptJob job = jobFactory.createTimedOutCallbackJob(javaScriptCallback, arguments, jobContext);
            scheduleForExecution(javaScriptCallback, job, true);
        }
    }

    private void scheduleForExecution(JavaScriptCallback javaScriptCallback,
                                      CallbackJavaScriptJob job,
                                      boolean isTimeoutAware) {
        if (isTimeoutAware) {
            // Passing job.isTimedOut() lets the registry skip cancelling the timeout future when
            // the timeout itself is the caller.
            boolean isRegistered = callbackRegistry.remove(javaScriptCallback, job.isTimedOut());
            if (!isRegistered) {
                LOGGER.info("Scheduling skipped: either invocation timeout arrived " +
                        "after callback was scheduled or callback scheduled after timeout expired");
                return;
            }
        }
        jsJobSchedulerProvider.get().schedule(job);
    }


}
