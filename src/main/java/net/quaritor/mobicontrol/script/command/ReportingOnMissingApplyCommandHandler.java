/*
 * Fallback for apply commands that have no handler. It records the command name with
 * UnsupportedFeatureManager and, when report parameters are present, sends a report about it at
 * once.
 */
package net.quaritor.mobicontrol.script.command;

import javax.inject.Inject;

import net.quaritor.mobicontrol.processor.UnsupportedFeatureManager;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.PayloadType;
import net.quaritor.mobicontrol.util.KeyValueString;

public class ReportingOnMissingApplyCommandHandler implements OnMissingApplyCommandHandler {

    private final UnsupportedFeatureManager service;
    private final FeatureReportService reportService;

    /**
     * Both collaborators come from dependency injection, and the handler keeps no other state.
     */
    @Inject
    public ReportingOnMissingApplyCommandHandler(UnsupportedFeatureManager service, FeatureReportService reportService) {
        this.service = service;
        this.reportService = reportService;
    }

    /**
     * Marks the name as unsupported, then sends an UNKNOWN-payload report only when the apply
     * arguments hold a -report value. Without one, nothing is reported.
     */
    @Override
    public void handleMissing(String commandName, String[] applyArgs) {
        service.unsupportedFeature(commandName);
        final KeyValueString reportParams = ReportParams.extract(applyArgs);
        if (reportParams != null) {
            // The report goes out directly through reportImmediately rather than wrapped around a
            // task with exec, as there is no feature work to run here; the third argument is
            // passed as null.
            reportService.reportImmediately(FeatureReport.createReport(PayloadType.UNKNOWN, reportParams, null));
        }
    }
}
