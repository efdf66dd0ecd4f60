/*
 * Feature processor that can also apply or wipe its feature for a container, given a policy
 * string.
 */
package net.quaritor.mobicontrol.processor;

public interface ContainerizedFeatureProcessor extends FeatureProcessor {

    void applyForContainer(String policy) throws FeatureProcessorException;

    void wipeForContainer(String policy) throws FeatureProcessorException;
}
