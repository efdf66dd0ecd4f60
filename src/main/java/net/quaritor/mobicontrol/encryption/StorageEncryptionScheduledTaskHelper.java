/*
 * Keeps at most one repeating task on the injected executor, shared as a singleton. scheduleTask
 * cancels any earlier task before starting the new one, and disableTask cancels the current one.
 */
package net.quaritor.mobicontrol.encryption;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@Singleton
public class StorageEncryptionScheduledTaskHelper {

    private final ScheduledExecutorService executorService;
    private Optional<? extends ScheduledFuture<?>> scheduledFuture;

    @Inject
    public StorageEncryptionScheduledTaskHelper(final ScheduledExecutorService executorService) {
        this.executorService = executorService;
        this.scheduledFuture = Optional.absent();
    }

    public synchronized void scheduleTask(final Runnable runnable, final int pollPeriod) {
        disableTask();
        // Zero initial delay runs the task at once; later runs start pollPeriod milliseconds after
        // the previous run ends.
        scheduledFuture = Optional.of(executorService.scheduleWithFixedDelay(runnable, 0, pollPeriod, TimeUnit.MILLISECONDS));
    }

    synchronized void disableTask() {
        if (scheduledFuture.isPresent()) {
            // Passing false lets a run already in progress finish. The future is kept, so
            // cancelling again has no further effect.
            scheduledFuture.get().cancel(false);
        }
    }
}
