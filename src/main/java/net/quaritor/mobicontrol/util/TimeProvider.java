/*
 * Supplies the two monotonic millisecond clocks that TimeOutFactory chooses between.
 */
package net.quaritor.mobicontrol.util;

public interface TimeProvider {
    long getMonotonicTimeMillis();

    long getMonotonicTimeMillisIgnoreSleep();
}
