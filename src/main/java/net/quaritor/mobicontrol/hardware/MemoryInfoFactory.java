/*
 * Supplies a MemoryInfo snapshot on each call to get.
 */
package net.quaritor.mobicontrol.hardware;

public interface MemoryInfoFactory {
    MemoryInfo get();
}
