/*
 * Base for processors that take part in the reporting interface without reporting: each
 * with-reporting entry point just runs plain apply() or wipe() and ignores any report parameters,
 * and the pending-installation-status hook does nothing.
 */
package net.quaritor.mobicontrol.reporting;

import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.processor.ReportingFeatureProcessor;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Reporting base class that will not report any feature status unless overridden.
 * 
 */
public abstract class NonReportingFeatureProcessor implements ReportingFeatureProcessor {
    @Override
    public void applyWithReporting() throws FeatureProcessorException {
        apply();
    }

    @Override
    public void wipeWithReporting() throws FeatureProcessorException {
        wipe();
    }

    @Override
    public void applyWithReporting(final KeyValueString reportParams) throws FeatureProcessorException {
        apply();
    }

    @Override
    public void wipeWithReporting(final KeyValueString reportParams) throws FeatureProcessorException {
        wipe();
    }

    /**
     * Left empty, so a subclass sends no pending status unless it overrides this.
     */
    @Override
    public void sendPendingInstallationStatus() {
    }
}
