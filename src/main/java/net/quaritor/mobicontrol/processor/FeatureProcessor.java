package net.quaritor.mobicontrol.processor;

/**
 * A feature the server configures on the device: apply puts its stored settings in force, wipe
 * removes them, rollback undoes a failed apply.
 */
public interface FeatureProcessor {
    void apply() throws FeatureProcessorException;

    void wipe() throws FeatureProcessorException;

    void rollback() throws FeatureProcessorException;
}
