/*
 * Script command that turns its first argument into a KeyValueString and hands it to
 * FeatureReportService for immediate sending as a report tagged PayloadType.UNKNOWN. Without an
 * argument it logs an error and fails.
 */
package net.quaritor.mobicontrol.script.command

import com.google.inject.Inject
import net.quaritor.mobicontrol.reporting.FeatureReport
import net.quaritor.mobicontrol.reporting.FeatureReportService
import net.quaritor.mobicontrol.reporting.PayloadType
import net.quaritor.mobicontrol.script.ScriptCommand
import net.quaritor.mobicontrol.script.ScriptResult
import net.quaritor.mobicontrol.util.KeyValueString
import org.slf4j.LoggerFactory

/**
 * Sends a payload installation related report immediately.
*/
class ReportPayloadInstallationCommand @Inject constructor(private val featureReportService: FeatureReportService) : ScriptCommand {

    override fun execute(arguments: Array<String>): ScriptResult {
       when {
           arguments.size < ARGUMENTS_MINIMUM_LENGTH -> {
               LOGGER.error("Not enough parameters for {} command", NAME)
               return ScriptResult.FAILED
           }
            else -> {
                // Only one pair of double quotes is stripped, and only when the text both starts
                // and ends with one. Later arguments are ignored.
                val message = arguments[0].removeSurrounding("\"")
                val kvs = KeyValueString(message)
                val featureReport = FeatureReport.createReport(PayloadType.UNKNOWN, kvs)
                // OK is returned without checking any outcome of the report call.
                featureReportService.reportImmediately(featureReport, true)
                return ScriptResult.OK
            }
        }
    }

    companion object {
        private const val ARGUMENTS_MINIMUM_LENGTH = 1

        const val NAME = "_report_payload_installation"
        private val LOGGER = LoggerFactory.getLogger(ReportPayloadInstallationCommand::class.java)
    }
}
