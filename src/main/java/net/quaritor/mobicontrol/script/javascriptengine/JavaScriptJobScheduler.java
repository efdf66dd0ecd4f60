package net.quaritor.mobicontrol.script.javascriptengine;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import net.quaritor.comm.executor.SingleCoreJsExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.script.ScriptResultType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schedules javaScript jobs for evaluation on an executor.
 *
 */
public class JavaScriptJobScheduler {
    /**
     * Delay before the scope's server reply timeout fires: 2 * 80 * 1000 = 160000 ms, that is 160
     * seconds.
     */
    public static final int SCRIPT_RESULT_RESPONSE_TIMEOUT = 2 * 80 * 1000;
    private static final Logger LOGGER = LoggerFactory.getLogger(JavaScriptJobScheduler.class);
    /**
     * The methods that touch the registry are synchronized on this scheduler, so scheduling and
     * result handling for scopes do not interleave.
     */
    private final ScheduledExecutorService executorService;
    private final JavaScriptEngineManager engine;
    private final JavaScriptScopeRegistry scopeRegistry;

    @Inject
    public JavaScriptJobScheduler(@SingleCoreJsExecutor final ScheduledExecutorService executorService,
                                  final JavaScriptEngineManager engine,
                                  final JavaScriptScopeRegistry scopeRegistry) {
        this.executorService = executorService;
        this.engine = engine;
        this.scopeRegistry = scopeRegistry;
    }

    /**
     * Schedules the given job for evaluation on the JavaScript executor
     * and handles its result once the evaluation is done.
     * @param job job to be evaluated by JS engine
     */
    public void schedule(final JavaScriptJob job) {
        final JavaScriptScope scope = job.getScope();
        // Evaluation and result handling both run inside the same executor task. The job is
        // silently dropped if its scope has already finished.
        scheduleJob(scope, () -> {
            LOGGER.debug("{} started", job);
            final Pair<ScriptResult, Runnable> scriptResultData = engine.evaluate((job));
            handleScriptResult(scope, scriptResultData.getFirst(), scriptResultData.getSecond());
            LOGGER.debug("{} finished with result {}", job, scriptResultData);
        });
    }

    public void scheduleServerReplyTimeout(final JavaScriptScope scope) {
        // Registered as SERVER_REPLY_TIMEOUT, so it does not count toward deciding whether the
        // scope is finished. It is still cancelled when the scope finishes.
        scopeRegistry.addServerReplyTimeout(scope, executorService.schedule(() -> {
            scope.onServerReplyTimeout();
        }, SCRIPT_RESULT_RESPONSE_TIMEOUT, TimeUnit.MILLISECONDS));
    }

    public RegisteredFuture scheduleInvocationTimeout(final Runnable command, final long delayMillis) {
        // Must be called while a job is being evaluated, because the scope is taken from the
        // engine's current job context.
        JavaScriptScope scope = engine.getCurrentJobContext().getScope();
        return scheduleTimeout(scope, () -> {
            LOGGER.debug("Invocation timeout started");
            command.run();
            // Running the timed-out command counts as a successful step of the scope, so this
            // timeout can be the task that finishes the scope.
            handleScriptResult(scope, ScriptResult.OK, null);
            LOGGER.debug("Invocation timeout finished");
        }, delayMillis);
    }

    public ScriptResult scheduleAndWait(JavaScriptJob job) {
        final JavaScriptScope scope = job.getScope();
        try {
            schedule(job);
            // Blocks until onFinished is called for this scope. That call happens in
            // handleScriptResult on the executor.
            return scope.waitUntilFinished();
        } catch (InterruptedException e) {
            LOGGER.debug("InterruptedException: ", e);
            // Restores the interrupt flag so that code further up the stack can still see it.
            Thread.currentThread().interrupt();
            // The waiting thread was interrupted, so this indicates some internal issue.
            return ScriptResult.fromDescriptionAndResult("Some internal error occurred while evaluating the script", ScriptResultType.NOT_EXECUTABLE);
        }
    }

    /**
     * Cancels the javaScript job timeout by the registry UID.
     * @param registryUid is the UID assigned to the timeout job in the registry
     */
    public void cancelTimeoutByUid(final int registryUid) {
        scopeRegistry.cancelFutureByUid(registryUid);
    }

    public JavaScriptJobContext getCurrentJobContext() {
        return engine.getCurrentJobContext();
    }

    /**
     * Returns the underlying ScheduledExecutorService.
     * @return the scheduled executor service
     */
    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * Handles the JavaScript job evaluation result.
     * @param scope is the current JavaScript scope
     * @param scriptResult is the job evaluation result
     * @param afterFinishCommand is the optional command to execute after the script finish command
     */
    private synchronized void handleScriptResult(final JavaScriptScope scope, final ScriptResult scriptResult, final Runnable afterFinishCommand) {
        // A failed result finishes the scope at once without consulting the registry. A successful
        // one finishes it only when no other job or invocation timeout is pending.
        boolean isScopeFinished = true;
        if (scriptResult.isSuccessful()) {
            scopeRegistry.cleanup(scope);
            // This runs inside the task's own registered future, which is not done yet and so
            // survives cleanup. That is why a count of 1 means only this task is left.
            isScopeFinished = scopeRegistry.isScopeFinished(scope);
        }
        if (isScopeFinished) {
            // Order matters here. Waiters are released first. The futures are then cancelled while
            // the scope is still in the registry, because cancelFuturesByScope looks it up. Only
            // after that is the scope removed.
            scope.onFinished(scriptResult);
            scopeRegistry.cancelFuturesByScope(scope);
            scopeRegistry.remove(scope);
            LOGGER.debug("The scope is finished");
        }
        if (afterFinishCommand != null) {
            // Runs after the scope bookkeeping, so the command already sees the scope as finished
            // when this result ended it.
            afterFinishCommand.run();
        }
    }

    /**
     * Schedules the given runnable in the executor context and stores it in the registry.
     * @param scope is the JavaScript scope for the job
     * @param command is the job to be evaluated
     */
    private synchronized void scheduleJob(JavaScriptScope scope, Runnable command) {
        // Nothing is queued once the scope has finished, so late callbacks are dropped.
        if (!scope.isFinished()) {
            // add the job to registry
            final ScheduledFuture future = executorService.schedule(command, 0, TimeUnit.MILLISECONDS);
            scopeRegistry.add(scope, future, JavaScriptScopeRegistry.FutureType.JAVASCRIPT_JOB);
        }
    }

    /**
     * Schedules the given javaScript job in the executor context and creates an invocation timeout for it.
     * @param scope is the JavaScript scope of the job
     * @param command is the JavaScript job to execute
     * @param timeout is the invocation timeout in milliseconds
     * @return the future object and the unique id associated with the timeout job in the registry
     */
    private synchronized RegisteredFuture scheduleTimeout(final JavaScriptScope scope, final Runnable command, final long timeout) {
        final boolean isScopeFinished = scope.isFinished();
        // A finished scope still gets the command run, immediately and unregistered, and the
        // returned uid stays -1.
        final long actualTimeout = isScopeFinished ? 0 : timeout;
        final ScheduledFuture future = executorService.schedule(command, actualTimeout, TimeUnit.MILLISECONDS);
        int registryUid = -1;
        if (!isScopeFinished) {
            // add the job to registry
            registryUid = scopeRegistry.add(scope, future, JavaScriptScopeRegistry.FutureType.INVOCATION_TIMEOUT);
        }
        return new RegisteredFuture(future, registryUid);
    }

    /**
     * registryUid is -1 when the future was not registered. Cancelling by -1 matches nothing,
     * since registry uids start at 1.
     */
    public static final class RegisteredFuture {
        public final Future future;
        public final int registryUid;

        public RegisteredFuture(Future future, int registryUid) {
            this.future = future;
            this.registryUid = registryUid;
        }
    }

}
