/*
 * Binds the processor qualified with DeviceInactivity to the shared apply-command handling, which
 * the base class provides in full.
 */
package net.quaritor.mobicontrol.deviceinactivity

import com.google.inject.Inject
import net.quaritor.mobicontrol.processor.ReportingFeatureProcessor
import net.quaritor.mobicontrol.script.command.ReportingFeatureProcessorApplyCommandHandler

/**
 * Script command handler for applying the configuration for device inactivity.
 */
class DeviceInactivityApplyCommandHandler @Inject constructor(
    @DeviceInactivity featureProcessor: ReportingFeatureProcessor
) : ReportingFeatureProcessorApplyCommandHandler(featureProcessor) {

    companion object {
        /**
         * A compile-time constant, so it can be used in annotations and when branches.
         */
        const val NAME = "DeviceInActivity"
    }

}
