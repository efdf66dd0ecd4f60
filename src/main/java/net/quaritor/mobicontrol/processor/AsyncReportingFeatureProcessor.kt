/*
 * Base for feature processors that run apply and wipe either wrapped in reporting or off the
 * calling thread. The reporting variants pass the work as a lambda to
 * ReportingFeatureTaskExecutor, together with the subclass's payloadType, the payload storage and
 * any report parameters. The async variants submit a task to the ExecutionPipeline and only log a
 * FeatureProcessorException instead of passing it on. Subclasses supply payloadType and the apply
 * and wipe bodies.
 */
package net.quaritor.mobicontrol.processor

import net.quaritor.mobicontrol.MobiControlException
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline
import net.quaritor.mobicontrol.pipeline.SimpleTask
import net.quaritor.mobicontrol.reporting.PayloadType
import net.quaritor.mobicontrol.settings.BasePayloadStorage
import net.quaritor.mobicontrol.util.KeyValueString
import org.slf4j.LoggerFactory

abstract class AsyncReportingFeatureProcessor protected constructor(
    private val storage: BasePayloadStorage,
    private val reportingFeatureTaskExecutor: ReportingFeatureTaskExecutor,
    private val executionPipeline: ExecutionPipeline,
) : ReportingFeatureProcessor {
    /**
     * This value goes with every reporting call and pending-status send made by this class.
     */
    protected abstract val payloadType: PayloadType

    @Throws(FeatureProcessorException::class)
    override fun applyWithReporting() {
        applyWithReporting(null)
    }

    @Throws(FeatureProcessorException::class)
    override fun applyWithReporting(reportParams: KeyValueString?) {
        reportingFeatureTaskExecutor.executeWithReporting(payloadType, storage, reportParams) {
            apply()
        }
    }

    @Throws(FeatureProcessorException::class)
    override fun wipeWithReporting() {
        wipeWithReporting(null)
    }

    @Throws(FeatureProcessorException::class)
    override fun wipeWithReporting(reportParams: KeyValueString?) {
        reportingFeatureTaskExecutor.executeWithReporting(payloadType, storage, reportParams) {
            wipe()
        }
    }

    override fun sendPendingInstallationStatus() {
        reportingFeatureTaskExecutor.sendPendingInstallationStatus(payloadType, storage)
    }

    /**
     * Returns once the task is submitted; a FeatureProcessorException from apply is only logged,
     * so the caller never sees it.
     */
    protected fun applyAsync() {
        executionPipeline.submit(object : SimpleTask<Any?, FeatureProcessorException>() {
            override fun executeInternal() {
                try {
                    apply()
                } catch (e: FeatureProcessorException) {
                    LOGGER.error("Failed to apply feature", e)
                }
            }
        })
    }

    protected fun wipeAsync() {
        // This task declares MobiControlException, yet only a FeatureProcessorException from wipe
        // is caught and logged here.
        executionPipeline.submit(object : SimpleTask<Any?, MobiControlException>() {
            override fun executeInternal() {
                try {
                    wipe()
                } catch (e: FeatureProcessorException) {
                    LOGGER.error("Failed to wipe feature", e)
                }
            }
        })
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(AsyncReportingFeatureProcessor::class.java)
    }
}
