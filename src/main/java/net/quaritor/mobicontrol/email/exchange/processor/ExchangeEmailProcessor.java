/*
 * Supplies the apply, wipe and rollback steps of the base reporting processor. Each step reads the
 * whole account map fresh from ExchangeConfigurationReader and passes it to EmailProcessorService.
 * The same reader is also handed to the base class. getPayloadType answers EXCHANGE to the base
 * class.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.email.EmailProcessorService;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeConfigurationReader;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.processor.BaseNotifiableReportingFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.processor.ReportingFeatureTaskExecutor;
import net.quaritor.mobicontrol.reporting.PayloadType;

/**
 * The Exchange payload ("apply eas", feature apply and rollback, agent wipe): hands the accounts the
 * configuration reader finds to the e-mail processor service; wipe also forgets the payload.
 */
public class ExchangeEmailProcessor extends BaseNotifiableReportingFeatureProcessor {
    private final ExchangeConfigurationReader reader;
    private final EmailProcessorService processorService;

    @Inject
    public ExchangeEmailProcessor(final AdminContext adminContext,
                                  final ExecutionPipeline executionPipeline,
                                  final ReportingFeatureTaskExecutor taskExecutor,
                                  final ExchangeConfigurationReader reader,
                                  final EmailProcessorService processorService) {
        super(adminContext, executionPipeline, taskExecutor, reader);
        this.reader = reader;
        this.processorService = processorService;
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        // Only the account map is given; the service's second argument is passed as null.
        processorService.apply(reader.readAll(), null);
    }

    @Override
    protected void doWipe() throws FeatureProcessorException {
        // The map is read before clearAll runs, so the service wipes the accounts as they stood
        // before the configuration was cleared.
        processorService.wipe(reader.readAll());
        reader.clearAll();
    }

    @Override
    protected void doRollback() throws FeatureProcessorException {
        // Rollback gets the accounts as currently configured and leaves the configuration in
        // place.
        processorService.rollback(reader.readAll());
    }

    @Override
    protected PayloadType getPayloadType() {
        return PayloadType.EXCHANGE;
    }
}
