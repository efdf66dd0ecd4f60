package net.quaritor.mobicontrol.script.javascriptengine;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import net.quaritor.mobicontrol.preconditions.Preconditions;

/**
 * Registry of individual JavaScript scope.
 */
public class JavaScriptScopeRegistry {
    public enum FutureType { INVOCATION_TIMEOUT, JAVASCRIPT_JOB, SERVER_REPLY_TIMEOUT }

    private final static class FutureData {
        /**
         * Shared by all registries and scopes, so uids are unique across the process and start at
         * 1.
         */
        private static final AtomicInteger NEXT_UID = new AtomicInteger(0);

        private final int uid;
        private final Future future;
        private final FutureType type;

        FutureData(Future future, FutureType type) {
            this.uid = NEXT_UID.incrementAndGet();
            this.future = future;
            this.type = type;
        }

        int getUid() { return uid; }
        Future getFuture() { return future; }
        FutureType getFutureType() { return type; }
    }

    // We need to track all the jobs that were scheduled/executed in a given scope, in order to know when the scope will finish.
    // - scope finishes when all scheduled jobs are finished (the final JavaScriptEngine result is reported) excluding Server Reply timeout for sending execution results back to server
    // - except the invocation timeout jobs (they can still fail after server report on final result)
    // - except the job that has reported the final JavaScriptEngine result - may be the javaScript execution result is reported from it, so its result, if later required, will be dangling
    private final Map<JavaScriptScope, List<FutureData>> futures;

    public JavaScriptScopeRegistry() {
        futures = new ConcurrentHashMap<>();
    }

    /**
     * Adds a job to the scope.
     * @param scope is the scope of the job
     * @param future is the job future
     * @param futureType is the job type
     * @return the job unique id; may be cancelled by this id
     */
    public int add(final JavaScriptScope scope, final Future future, final FutureType futureType) {
        final FutureData futureData = new FutureData(future, futureType);

        // A scope gets its list lazily on the first add. The list is a synchronized LinkedList.
        List<FutureData> futureDataList;
        synchronized (futures) {
            futureDataList = futures.get(scope);
            if (futureDataList == null) {
                futureDataList = Collections.synchronizedList(new LinkedList<FutureData>());
                futures.put(scope, futureDataList);
            }
        }
        futureDataList.add(futureData);

        // Callers keep this uid to cancel the future later through cancelFutureByUid.
        return futureData.getUid();
    }

    public void addServerReplyTimeout(final JavaScriptScope scope, final Future future) {
        add(scope, future, FutureType.SERVER_REPLY_TIMEOUT);
    }

    /**
     * Cleans up the list of futures from the completed jobs.
     * @param scope is the scope in which cleanup completed futures
     */
    public void cleanup(final JavaScriptScope scope) {
        final List<FutureData> futureDataList = futures.get(scope);
        // The scope must have been added before; a scope without a list fails this check.
        Preconditions.checkNotNull(futureDataList);

        synchronized (futureDataList) {
            final ListIterator<FutureData> it = futureDataList.listIterator();
            while (it.hasNext()) {
                // isDone is true for completed, failed and cancelled futures, so all three are
                // dropped.
                if ((it.next()).getFuture().isDone()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Checks whether this scope is finished.
     * @param scope is the scope to check
     * @return the check result
     */
    public boolean isScopeFinished(final JavaScriptScope scope) {
        // A running job plus one pending invocation timeout gives a count of 2, so the scope stays
        // open. Server reply timeouts never count.
        return getCountOfFuturesWithoutServerReplyTimeout(scope) == 1;
    }

    public int getCountOfFuturesWithoutServerReplyTimeout(final JavaScriptScope scope) {
        int count = 0;
        // The scope must be registered. The lookup result is iterated directly.
        final List<FutureData> futureDataList = futures.get(scope);
        synchronized (futureDataList) {
            for (final FutureData futureData : futureDataList) {
                if (futureData.getFutureType() != FutureType.SERVER_REPLY_TIMEOUT) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * Removes all futures of the given scope.
     * @param scope is the scope to cleanup
     */
    public void remove(final JavaScriptScope scope) {
        futures.remove(scope);
    }

    void cancelFuturesByScope(final JavaScriptScope scope) {
        final List<FutureData> futureDataList = futures.get(scope);
        synchronized (futureDataList) {
            for (final FutureData futureData : futureDataList) {
                // We cancel all futures except the invocation timeout ones, also if they have not finished execution yet.
                if (futureData.getFutureType() != FutureType.INVOCATION_TIMEOUT) {
                    // cancel(false) does not interrupt a task that is already running, so the job that
                    // triggered this call runs to completion.
                    futureData.getFuture().cancel(false);
                }
            }
        }
    }

    public void cancelFutureByUid(final int uid) {
        // Linear search over all scopes that stops at the first match, which is the only one
        // because uids are unique. An unknown uid does nothing.
        for (Map.Entry<JavaScriptScope, List<FutureData>> entry : futures.entrySet()) {
            synchronized (entry.getValue()) {
                for (final FutureData futureData : entry.getValue()) {
                    if (futureData.getUid() == uid) {
                        futureData.getFuture().cancel(false);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns the number of futures registered for the given scope.
     *
     * @param scope is the scope.
     * @return the number of futures of the scope
     */
    int size(final JavaScriptScope scope) {
        // An unknown scope yields 0 instead of failing.
        final List<FutureData> futureDataList = futures.get(scope);
        return futureDataList == null ? 0 : futureDataList.size();
    }

    /**
     * Returns the underlying map of futures associated with scopes.
     * @return map of futures
     */
    Map<JavaScriptScope, List<FutureData>> getFutures() {
        // Read-only view that reflects later changes. The lists inside can still be modified
        // through it.
        return Collections.unmodifiableMap(futures);
    }
}
