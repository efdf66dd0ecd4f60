package net.quaritor.mobicontrol.script.command

import javax.inject.Inject
import net.quaritor.mobicontrol.processor.UnsupportedFeatureManager
import net.quaritor.mobicontrol.reporting.FeatureReport
import net.quaritor.mobicontrol.reporting.FeatureReportService
import net.quaritor.mobicontrol.reporting.PayloadType

class OnMissingApplyCommandHandler @Inject constructor(private val service: UnsupportedFeatureManager,
                                                       private val reportService: FeatureReportService) {

    /**
     * Marks name as unsupported, then sends an UNKNOWN-payload report only when applyArgs hold a
     * -report value. Without one, nothing is reported.
     */
    fun handleMissing(name: String, applyArgs: Array<String>) {
        service.unsupportedFeature(name)
        ReportParams.extract(applyArgs)?.let {
            reportService.reportImmediately(FeatureReport.createReport(PayloadType.UNKNOWN, it))
        }
    }
}
