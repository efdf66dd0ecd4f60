package net.quaritor.mobicontrol.reporting

import net.quaritor.mobicontrol.processor.FeatureProcessorException
import net.quaritor.mobicontrol.processor.ReportingFeatureProcessor
import net.quaritor.mobicontrol.settings.BasePayloadStorage
import net.quaritor.mobicontrol.util.KeyValueString

/**
 * This class provides a base implementation of a features processor for features
 * that are backed by a [BasePayloadStorage] for their configuration state.
 *
 * This implementation utilises a [FeatureReportService] to provide reporting
 * capabilities for its hosted feature.
 */
abstract class StorageBasedReportingFeatureProcessor protected constructor(
    val featureReportService: FeatureReportService,
    private val storage: BasePayloadStorage
) : ReportingFeatureProcessor {

    @Throws(FeatureProcessorException::class)
    override fun applyWithReporting() {
        applyWithReporting(null)
    }

    @Throws(FeatureProcessorException::class)
    override fun applyWithReporting(reportParams: KeyValueString?) {

        // The report reads payload ids from storage before apply runs, so it holds the ids the
        // operation started from.
        val report = buildReport(reportParams)

        featureReportService.exec(report, this::apply)
    }

    @Throws(FeatureProcessorException::class)
    override fun wipeWithReporting() {
        wipeWithReporting(null)
    }

    @Throws(FeatureProcessorException::class)
    override fun wipeWithReporting(reportParams: KeyValueString?) {

        val report = buildReport(reportParams)

        featureReportService.exec(report, this::wipe)
    }

    override fun sendPendingInstallationStatus() {

        // No params are passed, so only the storage ids and the UNDEFINED status go into the
        // report.
        val report = buildReport(null)

        featureReportService.updatePendingInstallStatus(report)
    }

    /**
     * storage serves as the PayloadIdSource; reportParams values override its ids when both supply
     * them.
     */
    private fun buildReport(reportParams: KeyValueString?) = FeatureReport.createReport(payloadType, reportParams, storage)

    protected abstract val payloadType: PayloadType

}
