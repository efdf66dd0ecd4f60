/*
 * Base processor that routes apply and wipe through the injected FeatureReportService. Each
 * with-reporting call builds a FeatureReport from the subclass's payload type and payload type id,
 * and hands it to exec together with a task that runs this processor's own apply() or wipe().
 * Subclasses must supply getPayloadType and may override getPayloadTypeId.
 */
package net.quaritor.mobicontrol.reporting;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

public abstract class ReportingFeatureProcessor implements FeatureProcessor {

    private final FeatureReportService featureReportService;

    public ReportingFeatureProcessor(FeatureReportService featureReportService) {
        this.featureReportService = featureReportService;
    }

    public FeatureReportService getFeatureReportService() {
        return featureReportService;
    }

    @Override
    public void applyWithReporting() throws FeatureProcessorException {
        featureReportService.exec(FeatureReport.builder(getPayloadType())
                .withPayloadTypeId(getPayloadTypeId())
                .build(),
                new FeatureTask() {
                    @Override
                    public void run() throws FeatureProcessorException {
                        // The outer-class qualifier makes the call from inside the anonymous task
                        // reach the enclosing processor's apply.
                        ReportingFeatureProcessor.this.apply();
                    }
                });
    }

    @Override
    public void wipeWithReporting() throws FeatureProcessorException {
        featureReportService.exec(FeatureReport.builder(getPayloadType())
                .withPayloadTypeId(getPayloadTypeId())
                .build(),
                new FeatureTask() {
                    @Override
                    public void run() throws FeatureProcessorException {
                        ReportingFeatureProcessor.this.wipe();
                    }
                });
    }

    protected abstract PayloadType getPayloadType();

    /**
     * The default id of -1 goes on every report unless a subclass overrides this method.
     */
    protected int getPayloadTypeId() {
        return -1;
    }
}
