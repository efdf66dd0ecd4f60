package net.quaritor.mobicontrol.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Util class transferring blocking method call to worker thread with implemented timeout.
 *
 */
public final class RemoteMethodUtils {

    private RemoteMethodUtils() {}

    /**
     * Transfer execution of blocking method to worker thread and block until it finish or timeout exception is raised.
     *
     * @param timeout     Timeout to be waited
     * @param timeUnit    Timeunit to be waited
     * @param blockingRequest Callable for remote blocking method call.
     * @param <T>         Type of method return.
     *
     * @return Blocking method return
     *
     * @throws TimeoutException
     * @throws ExecutionException
     * @throws InterruptedException
     */
    public static <T> T callRemoteBlockingMethodWithTimeout(long timeout, TimeUnit timeUnit,
                                                            Callable<T> blockingRequest)
            throws TimeoutException, ExecutionException, InterruptedException {

        // A fresh single-thread executor per call keeps one hung call from blocking another. Its
        // thread is named for identification.
        final ExecutorService executor = Executors.newSingleThreadExecutor(
                runnable -> new Thread(runnable, "remote-method-util"));
        Future<T> futureResult = executor.submit(blockingRequest);

        try {
            return futureResult.get(timeout, timeUnit);
        } catch (TimeoutException e) {
            // cancel(true) interrupts the worker, but a callable that ignores interruption may
            // keep running after the timeout is thrown.
            futureResult.cancel(true);
            throw e;
        } catch (InterruptedException e) {
            //Recommended adding interrupt flag which has been interrupted before thread will continue.
            Thread.currentThread().interrupt();
            throw e;
        } finally {
            // Runs on every path, including ExecutionException, which wraps whatever the callable
            // threw, so no executor outlives the call.
            executor.shutdownNow();
        }
    }
}
