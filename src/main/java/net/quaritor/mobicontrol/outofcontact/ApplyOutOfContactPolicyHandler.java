/*
 * Apply-command handler named "startconnectiondetect" whose only job is to hand the
 * @OutOfContact-qualified ReportingFeatureProcessor to the shared
 * ReportingFeatureProcessorApplyCommandHandler base.
 */
package net.quaritor.mobicontrol.outofcontact;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.ReportingFeatureProcessor;
import net.quaritor.mobicontrol.script.command.ReportingFeatureProcessorApplyCommandHandler;

public class ApplyOutOfContactPolicyHandler extends ReportingFeatureProcessorApplyCommandHandler {

    public static final String NAME = "startconnectiondetect";

    @Inject
    public ApplyOutOfContactPolicyHandler(@OutOfContact final ReportingFeatureProcessor processor) {
        super(processor);
    }

}
