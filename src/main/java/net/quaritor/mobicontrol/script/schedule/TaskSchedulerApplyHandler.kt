/*
 * Reuses the apply-command handling of ReportingFeatureProcessorApplyCommandHandler and passes it
 * the ReportingFeatureProcessor bound under the TaskScheduler annotation. NAME holds the string
 * schedulescripts.
 */
package net.quaritor.mobicontrol.script.schedule

import com.google.inject.Inject
import net.quaritor.mobicontrol.processor.ReportingFeatureProcessor
import net.quaritor.mobicontrol.script.command.ReportingFeatureProcessorApplyCommandHandler

class TaskSchedulerApplyHandler
@Inject
constructor(
    @TaskScheduler featureProcessor: ReportingFeatureProcessor
) : ReportingFeatureProcessorApplyCommandHandler(featureProcessor) {
    companion object {
        const val NAME: String = "schedulescripts"
    }
}
