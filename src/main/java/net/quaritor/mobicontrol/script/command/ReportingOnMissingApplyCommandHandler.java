package net.quaritor.mobicontrol.script.command;

import javax.inject.Inject;

import net.quaritor.mobicontrol.processor.UnsupportedFeatureManager;

/**
 * An apply command with no handler has its name passed to UnsupportedFeatureManager rather than
 * being dropped silently.
 */
public class ReportingOnMissingApplyCommandHandler implements OnMissingApplyCommandHandler {

    private final UnsupportedFeatureManager service;

    @Inject
    public ReportingOnMissingApplyCommandHandler(UnsupportedFeatureManager service) {
        this.service = service;
    }

    @Override
    public void handleMissing(String commandName) {
        service.unsupportedFeature(commandName);
    }
}
