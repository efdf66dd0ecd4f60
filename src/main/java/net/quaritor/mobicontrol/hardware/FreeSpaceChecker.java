/*
 * Exposes a single query for the free storage space at a given path.
 */
package net.quaritor.mobicontrol.hardware;

public interface FreeSpaceChecker {
    long getStorageFreeByPath(String path);
}
