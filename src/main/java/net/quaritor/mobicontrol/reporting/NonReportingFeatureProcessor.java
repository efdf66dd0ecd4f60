package net.quaritor.mobicontrol.reporting;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

/**
 * Reporting base class that will not report any feature status unless overridden.
 * 
 */
public abstract class NonReportingFeatureProcessor implements FeatureProcessor {
    /**
     * Both reporting variants only delegate, so apply and wipe produce no feature report.
     */
    @Override
    public void applyWithReporting() throws FeatureProcessorException {
        apply();
    }

    @Override
    public void wipeWithReporting() throws FeatureProcessorException {
        wipe();
    }
}
