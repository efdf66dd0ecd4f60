/*
 * Holds, for each callback object, the job context, optional cleanup, timeout argument evaluator
 * and timeout future recorded at registration. Every public method is synchronized on the
 * registry, so additions, lookups and removals from different threads do not interleave on the
 * HashMap.
 */
package net.quaritor.mobicontrol.script.javascriptengine.callback;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import net.quaritor.comm.executor.SingleCoreJsExecutor;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptJobContext;

public class JavaScriptCallbackRegistry {

    /**
     * Keyed by the callback object itself, so lookup relies on its equals and hashCode.
     */
    private final Map<JavaScriptCallback, RegisteredCallbackData> map;
    private final ScheduledExecutorService executorService;

    @Inject
    public JavaScriptCallbackRegistry(@SingleCoreJsExecutor ScheduledExecutorService executorService) {
        this.map = new HashMap<>();
        this.executorService = executorService;
    }

    public synchronized void add(JavaScriptCallback callback,
                                 JavaScriptJobContext jobContext,
                                 Optional<JavaScriptCallbackCleanup> cleanup,
                                 TimedOutCallbackArgumentEvaluator timedOutCallbackArgumentEvaluator,
                                 Future timeoutFuture) {
        // A second add for the same callback replaces the earlier entry.
        map.put(callback, new RegisteredCallbackData(jobContext, cleanup,
                timedOutCallbackArgumentEvaluator, timeoutFuture));
    }

    /**
     * Returns whether an entry existed. Only that first caller triggers cleanup, so a later remove
     * for the same callback returns false and does nothing.
     */
    public synchronized boolean remove(JavaScriptCallback callback, boolean isTimedOut) {
        RegisteredCallbackData data = map.get(callback);
        boolean isRemoved = data != null;
        if (isRemoved) {
            data.cleanup(isTimedOut);
            map.remove(callback);
        }
        return isRemoved;
    }

    public synchronized boolean contains(JavaScriptCallback callback) {
        return map.containsKey(callback);
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized Optional<RegisteredCallbackData> getRegisteredCallbackData(JavaScriptCallback callback) {
        return Optional.fromNullable(map.get(callback));
    }

    /**
     * Non-static inner class, so that cleanup can reach the registry's executor.
     */
    class RegisteredCallbackData {

        private final JavaScriptJobContext jobContext;
        private final Optional<JavaScriptCallbackCleanup> cleanup;
        private final TimedOutCallbackArgumentEvaluator timedOutCallbackArgumentEvaluator;
        private final Future timeoutFuture;

        RegisteredCallbackData(JavaScriptJobContext jobContext,
                               Optional<JavaScriptCallbackCleanup> cleanup,
                               TimedOutCallbackArgumentEvaluator timedOutCallbackArgumentEvaluator,
                               Future timeoutFuture) {
            this.jobContext = jobContext;
            this.cleanup = cleanup;
            this.timedOutCallbackArgumentEvaluator = timedOutCallbackArgumentEvaluator;
            this.timeoutFuture = timeoutFuture;
        }

        /**
         * The cleanup is submitted to the executor instead of run inline, so it runs outside the
         * registry lock. Unless isTimedOut is set, the pending timeout future is cancelled without
         * interrupting a task that is already running.
         */
        public void cleanup(boolean isTimedOut) {
            if (cleanup.isPresent())
                executorService.submit(() -> cleanup.get().cleanup());

            if (!isTimedOut)
                timeoutFuture.cancel(false);
        }

        public JavaScriptJobContext getJobContext() {
            return jobContext;
        }

        public TimedOutCallbackArgumentEvaluator getTimedOutCallbackArgumentEvaluator() {
            return timedOutCallbackArgumentEvaluator;
        }

        /**
         * Delegates to the saved job context.
         */
        public String getSourceName() {
            return jobContext.getSourceName();
        }


    }





}
