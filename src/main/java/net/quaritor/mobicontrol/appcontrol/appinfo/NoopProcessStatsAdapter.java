package net.quaritor.mobicontrol.appcontrol.appinfo;

/**
 * Adapter that never reports any process stats.
 */
public class NoopProcessStatsAdapter implements ProcessStatsAdapter {

    @Override
    public void init() {
        // do nothing, implementation needed just for compatibility with adapter interface
    }

    @Override
    public void update() {
        // do nothing, implementation needed just for compatibility with adapter interface
    }

    @Override
    public int countStats() {
        // Zero stats means callers looping from 0 to this count never reach getStats.
        return 0;
    }

    @Override
    public ProcessStats getStats(int index) {
        // Returns null for every index.
        return null;
    }
}
