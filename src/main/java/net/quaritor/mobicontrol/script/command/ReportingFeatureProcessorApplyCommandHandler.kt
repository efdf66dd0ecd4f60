/*
 * Apply handler that forwards to a ReportingFeatureProcessor. It chooses wipe when the first
 * argument is exactly "wipe" (case-sensitive) and apply otherwise, passing along any -report
 * parameters, which may be null.
 */
package net.quaritor.mobicontrol.script.command

import net.quaritor.mobicontrol.processor.FeatureProcessorException
import net.quaritor.mobicontrol.processor.ReportingFeatureProcessor
import net.quaritor.mobicontrol.script.ScriptResult

open class ReportingFeatureProcessorApplyCommandHandler(private val featureProcessor: ReportingFeatureProcessor)
    :ApplyCommandHandler {

    @Throws(ApplyCommandHandlerException::class)
    override fun apply(args: Array<String>): ScriptResult {
        return try {
            val kvs = ReportParams.extract(args)
            when {
                args.size > 0 && WIPE == args[0] -> featureProcessor.wipeWithReporting(kvs)
                else -> featureProcessor.applyWithReporting(kvs)
            }
            ScriptResult.OK
        } catch (e: FeatureProcessorException) {
            throw ApplyCommandHandlerException(e)
        }
    }
    companion object {
        private const val WIPE = "wipe"
    }
}
