/*
 * Creates TimeOut deadlines read from one of two TimeProvider clocks: the plain getters use
 * getMonotonicTimeMillis, the IgnoringSleep ones getMonotonicTimeMillisIgnoreSleep. Seconds and
 * minutes are converted to milliseconds first. A TimeOut fixes its expiry when created, so it can
 * be polled with hasExpired or waited on with sleepForTimeout, and another thread can end the wait
 * early with wakeUp.
 */
package net.quaritor.mobicontrol.util;

import com.google.inject.Inject;

import java.util.concurrent.TimeUnit;

/**
 * Factory class encapsulating the creation of {@link net.quaritor.mobicontrol.util.TimeOutFactory.TimeOut} objects.
 * No matter how a time out is requested it will be informed by a {@link net.quaritor.mobicontrol.util.TimeProvider}
 */
public class TimeOutFactory {
    private final TimeGetter timeGetter;
    private final TimeGetter timeGetterIgnoresSleep;

    @Inject
    public TimeOutFactory(final TimeProvider timeProvider) {
        // Method references bind the provider once, so every TimeOut made later reads the same
        // clock.
        timeGetter = timeProvider::getMonotonicTimeMillis;
        timeGetterIgnoresSleep = timeProvider::getMonotonicTimeMillisIgnoreSleep;
    }

    public TimeOut getTimeOutWithMilliseconds(final long timeoutMillis) {
        return new TimeOut(timeGetter, timeoutMillis);
    }

    public TimeOut getTimeOutWithSeconds(final long timeoutSeconds) {
        return getTimeOutWithMilliseconds(TimeUnit.SECONDS.toMillis(timeoutSeconds));
    }

    public TimeOut getTimeOutWithMinutes(final long timeoutMinutes) {
        return getTimeOutWithMilliseconds(TimeUnit.MINUTES.toMillis(timeoutMinutes));
    }

    public TimeOut getTimeOutWithMillisecondsIgnoringSleep(final long timeoutMillis) {
        return new TimeOut(timeGetterIgnoresSleep, timeoutMillis);
    }

    public TimeOut getTimeOutWithSecondsIgnoringSleep(final long timeoutSeconds) {
        return getTimeOutWithMillisecondsIgnoringSleep(TimeUnit.SECONDS.toMillis(timeoutSeconds));
    }

    public TimeOut getTimeOutWithMinutesIgnoringSleep(final long timeoutMinutes) {
        return getTimeOutWithMillisecondsIgnoringSleep(TimeUnit.MINUTES.toMillis(timeoutMinutes));
    }

    public final static class TimeOut {
        private final Object waitSync = new Object();
        private final long expirationTime;
        private final TimeGetter timeGetter;
        private boolean shouldWakeUp;

        private TimeOut(final TimeGetter timeGetter, final long timeoutMillis) {
            this.timeGetter = timeGetter;
            // Expiry is fixed at creation: a clock reading of 5000 and a 2000 ms timeout give
            // 7000.
            this.expirationTime = timeGetter.getTime() + timeoutMillis;
        }

        public boolean hasExpired() {
            // Strictly greater, so at exactly the expiry time the timeout has not yet expired.
            return timeGetter.getTime() > expirationTime;
        }

        /**
         * Blocks until the timeout expires or {@link #wakeUp()} is called.
         */
        public void sleepForTimeout() throws InterruptedException {
            synchronized (waitSync) {
                long timeMillis = timeRemaining();
                // Remaining time is re-read after each wake because wait can return early; a zero
                // or negative remainder skips waiting, which matters since wait(0) would block
                // with no limit.
                while (!shouldWakeUp && timeMillis > 0) {
                    waitSync.wait(timeMillis);
                    timeMillis = timeRemaining();
                }
            }
        }

        public void wakeUp() {
            synchronized (waitSync) {
                // Set under the lock so a sleeper not yet in wait still sees it; it is never
                // reset, so later sleeps return at once.
                shouldWakeUp = true;
                waitSync.notifyAll();
            }
        }

        private long timeRemaining() {
            return expirationTime - timeGetter.getTime();
        }
    }

    private interface TimeGetter {
        long getTime();
    }
}
