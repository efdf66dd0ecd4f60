/*
 * Binds the name "apn", which ApnSettingsValidator also uses to tag its errors, to the feature
 * processor injected under the @Apn qualifier and hands that processor to the base apply-command
 * handler.
 */
package net.quaritor.mobicontrol.apn;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.ReportingFeatureProcessor;
import net.quaritor.mobicontrol.script.command.ReportingFeatureProcessorApplyCommandHandler;

/**
 * Processes apn commands.
 */
public class ApplyApnSettingsHandler extends ReportingFeatureProcessorApplyCommandHandler {

    public static final String NAME = "apn";

    @Inject
    public ApplyApnSettingsHandler(@Apn final ReportingFeatureProcessor featureProcessor) {
        super(featureProcessor);
    }
}
