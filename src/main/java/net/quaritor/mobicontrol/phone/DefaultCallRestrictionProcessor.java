/*
 * Implements FeatureProcessor with apply, wipe and rollback methods that change nothing and only
 * log a fixed "do nothing" debug message. No call restriction is applied, removed or rolled back
 * through this class, and none of the methods throws FeatureProcessorException.
 */
package net.quaritor.mobicontrol.phone;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCallRestrictionProcessor implements FeatureProcessor {
    private static final String LOGGER_PACKAGE_NAME_FORMATTER = "do nothing";
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCallRestrictionProcessor.class);

    @Override
    public void apply() throws FeatureProcessorException {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER);
    }

    @Override
    public void wipe() throws FeatureProcessorException {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER);
    }

    @Override
    public void rollback() throws FeatureProcessorException {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER);
    }
}
