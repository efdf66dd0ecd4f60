/*
 * Declares feature processors that apply or wipe with status reporting, each with or without
 * report parameters, and that can send a pending installation status.
 */
package net.quaritor.mobicontrol.processor

import net.quaritor.mobicontrol.util.KeyValueString

interface ReportingFeatureProcessor : FeatureProcessor {
    @Throws(FeatureProcessorException::class)
    fun applyWithReporting()

    @Throws(FeatureProcessorException::class)
    fun applyWithReporting(reportParams: KeyValueString?)

    @Throws(FeatureProcessorException::class)
    fun wipeWithReporting()

    @Throws(FeatureProcessorException::class)
    fun wipeWithReporting(reportParams: KeyValueString?)

    fun sendPendingInstallationStatus()
}
