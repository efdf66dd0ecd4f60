package net.quaritor.mobicontrol.migration;

/**
 * MigrationLock interface for handling migration lock.
 */
public interface MigrationLock {

    /**
     * Acquires global migration lock.
     */
    void acquire();

    /**
     * Releases global migration lock.
     */
    void release();

}
