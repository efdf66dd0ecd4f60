package net.quaritor.mobicontrol.reporting;

import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.processor.FeatureProcessorRecoveryException;

/**
 * Interface for tasks to be to be executed, returning behaviours
 * changed detection and reporting
 */
public interface FeatureTask extends ReportingTask {
    /**
     * Method for running feature configuration  task
     * @throws FeatureProcessorException for all thrown exceptions
     * @throws FeatureProcessorRecoveryException for when a recovery is needed
     */
    @Override
    void run() throws FeatureProcessorException, FeatureProcessorRecoveryException;
}
