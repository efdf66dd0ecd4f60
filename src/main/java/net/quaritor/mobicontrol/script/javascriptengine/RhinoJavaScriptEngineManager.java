/*
 * Runs jobs on the calling thread and turns each result or failure into a ScriptResult, paired
 * with a null Runnable. evaluate works out the job's limit and stores an absolute deadline as a
 * thread-local on the entered Rhino context. The context factory's instruction observer then
 * checks that deadline and throws to stop the script. Timeouts, Rhino exceptions and an exhausted
 * scope all come back as FAILED results, not exceptions. The elapsed time is charged to the scope
 * in every case.
 */
package net.quaritor.mobicontrol.script.javascriptengine;

import kotlin.Pair;

import net.quaritor.mobicontrol.script.ScriptConstants;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.script.ScriptResultType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Undefined;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Evaluates jobs in an interpreted Rhino context. A job may run until the job timeout or the rest of
 * its scope's time slot, whichever is shorter; the time it takes is taken off the scope's slot.
 */
public class RhinoJavaScriptEngineManager implements JavaScriptEngineManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RhinoJavaScriptEngineManager.class);
    /**
     * Rhino calls observeInstructionCount after roughly this many interpreted instructions. A
     * timeout is therefore noticed only at that granularity, not exactly at the deadline.
     */
    private static final int INSTRUCTION_OBSERVER_THRESHOLD = 10000;
    /**
     * Optimization level -1 makes Rhino interpret scripts instead of compiling them. Instruction
     * observation only works in interpreted mode.
     */
    private static final int INTERPRETED_MODE = -1;

    private final TimedContextFactory contextFactory = new TimedContextFactory();
    private volatile long jobTimeout = ScriptConstants.DEFAULT_JOB_TIMEOUT_IN_MILLIS;
    private volatile long scopeTimeout = ScriptConstants.DEFAULT_SCOPE_TIMEOUT_IN_MILLIS;
    /**
     * Set at the start of each evaluate and not cleared afterwards. Once a job ends, it still
     * returns that job's context until the next evaluate begins.
     */
    private volatile JavaScriptJobContext currentJobContext;

    @Override
    public boolean setScopeTimeout(final long scopeTimeout) {
        if (scopeTimeout <= 0) {
            return false;
        }
        this.scopeTimeout = scopeTimeout;
        return true;
    }

    @Override
    public boolean setJobTimeout(final long jobTimeout) {
        if (jobTimeout <= 0) {
            return false;
        }
        this.jobTimeout = jobTimeout;
        return true;
    }

    @Override
    public Pair<ScriptResult, Runnable> evaluate(final JavaScriptJob job) {
        final JavaScriptScope scope = job.getScope();
        // Example: a job timeout of 5000, a scope timeout of 60000 and 3000 ms left in the scope
        // give a limit of 3000. With 0 ms left, the job is refused below.
        final long limit = Math.min(jobTimeout, Math.min(scopeTimeout, scope.getRemainingTimeSlot()));
        if (limit <= 0) {
            LOGGER.warn("{} not evaluated: the scope has no time left", job);
            return new Pair<>(ScriptResult.fromDescriptionAndResult("JavaScript scope timed out", ScriptResultType.FAILED), null);
        }
        currentJobContext = job.getJobContext();
        final long start = System.currentTimeMillis();
        final Context context = contextFactory.enterContext();
        // The deadline is wall-clock time, start plus limit. observeInstructionCount compares
        // System.currentTimeMillis against it.
        context.putThreadLocal(TimedContextFactory.DEADLINE, start + limit);
        try {
            return new Pair<>(toScriptResult(job.evaluate()), null);
        } catch (final JobTimeoutError e) {
            LOGGER.warn("{} timed out after {} ms", job, limit);
            return new Pair<>(ScriptResult.fromDescriptionAndResult("JavaScript job timed out", ScriptResultType.FAILED), null);
        } catch (final RhinoException e) {
            LOGGER.warn("{} failed: {}", job, e.getMessage());
            return new Pair<>(ScriptResult.fromDescriptionAndResult(e.getMessage(), ScriptResultType.FAILED), null);
        } finally {
            // Context.exit pairs with enterContext above. The scope is charged for the elapsed
            // time whether the job succeeded, failed or timed out, so repeated failures still use
            // up its slot.
            Context.exit();
            scope.updateRemainingTimeSlot(System.currentTimeMillis() - start);
        }
    }

    @Override
    public JavaScriptJobContext getCurrentJobContext() {
        return currentJobContext;
    }

    private static ScriptResult toScriptResult(final Object value) {
        // Null and JavaScript undefined both map to plain OK with no description. Any other value
        // goes through JavaScript's ToString, so returning 42 gives the description "42".
        if (value == null || value instanceof Undefined) {
            return ScriptResult.OK;
        }
        return ScriptResult.fromDescriptionAndResult(Context.toString(value), ScriptResultType.OK);
    }

    /**
     * Thrown from the instruction observer; an Error, so that script code cannot catch it.
     */
    private static final class JobTimeoutError extends Error {
    }

    /**
     * Every context it makes is interpreted and observed, so any job entered through it can be
     * stopped at its deadline.
     */
    private static final class TimedContextFactory extends ContextFactory {
        static final String DEADLINE = "deadline";

        @Override
        protected Context makeContext() {
            final Context context = super.makeContext();
            context.setOptimizationLevel(INTERPRETED_MODE);
            context.setInstructionObserverThreshold(INSTRUCTION_OBSERVER_THRESHOLD);
            return context;
        }

        @Override
        protected void observeInstructionCount(final Context context, final int instructionCount) {
            final Object deadline = context.getThreadLocal(DEADLINE);
            // A context without a deadline thread-local is never stopped.
            if (deadline != null && System.currentTimeMillis() > (Long) deadline) {
                throw new JobTimeoutError();
            }
        }
    }
}
