package net.quaritor.mobicontrol.appcontrol.appinfo;

/**
 * Reads the statistics of the device's running processes: init once, update to take a new reading, then read
 * each process's statistics by index.
 */
public interface ProcessStatsAdapter {
    void init();

    void update();

    int countStats();

    ProcessStats getStats(int index);
}
