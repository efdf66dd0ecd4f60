/*
 * Adapts a feature processor to the apply subcommand contract. An empty argument list runs the
 * processor's apply, a first argument of exactly 'wipe' runs its wipe, and anything else fails
 * without calling the processor.
 */
package net.quaritor.mobicontrol.script.command;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.script.ScriptResult;

/**
 * This is a simple **ApplyCommandHandler** wrapper over **FeatureProcessor** service.
 * Without arguments it calls **featureProcessor.apply()**, and with the "wipe" argument
 * it calls **featureProcessor.wipe()**.
 *
 */
public class FeatureProcessorApplyCommandHandler implements ApplyCommandHandler {
    protected static final String FEATURE_WIPE = "wipe";

    private final FeatureProcessor featureProcessor;

    public FeatureProcessorApplyCommandHandler(final FeatureProcessor featureProcessor) {
        this.featureProcessor = featureProcessor;
    }

    @Override
    public ScriptResult apply(String[] args) throws ApplyCommandHandlerException {
        try {
            if (args.length == 0) {
                apply();
            } else if (args.length > 0 && FEATURE_WIPE.equals(args[0])) {
                wipe();
            } else {
                return ScriptResult.FAILED;
            }
        } catch (FeatureProcessorException e) {
            // Processor failures are rethrown wrapped in the handler exception instead of being
            // turned into FAILED, so the caller decides how to report them.
            throw new ApplyCommandHandlerException(e);
        }

        return ScriptResult.OK;
    }

    protected void apply() throws FeatureProcessorException {
        featureProcessor.apply();
    }

    protected void wipe() throws FeatureProcessorException {
        featureProcessor.wipe();
    }
}
