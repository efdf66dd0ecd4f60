/*
 * Rejects time synchronization: applying or wiping the feature always throws
 * FeatureProcessorException, while rollback succeeds without doing anything.
 */
package net.quaritor.mobicontrol.timesync;

import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.reporting.NonReportingFeatureProcessor;

/**
 * A processor that rejects time synchronization changes.
 */
public class DummyTimeSyncProcessor extends NonReportingFeatureProcessor {
    @Override
    public void apply() throws FeatureProcessorException {
        throw new FeatureProcessorException("Time synchronization is not supported in generic mode");
    }

    @Override
    public void wipe() throws FeatureProcessorException {
        throw new FeatureProcessorException("Time synchronization is not supported in generic mode");
    }

    /**
     * Rollback is left empty so undoing changes that apply refused never fails.
     */
    @Override
    public void rollback() throws FeatureProcessorException {
    }
}
