/*
 * Publishes a FEATURE_NOT_SUPPORTED message for a feature: the base name is localized, turned into
 * a message by DsMessageMaker and sent on the message bus.
 */
package net.quaritor.mobicontrol.processor;

import javax.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.strings.FeatureNameLocalizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnsupportedFeatureManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(UnsupportedFeatureManager.class);
    private final FeatureNameLocalizer featureNameLocalizer;
    private final DsMessageMaker dsMessageMaker;
    private final MessageBus messageBus;

    @Inject
    public UnsupportedFeatureManager(FeatureNameLocalizer featureNameLocalizer, DsMessageMaker dsMessageMaker, MessageBus messageBus) {
        this.featureNameLocalizer = featureNameLocalizer;
        this.dsMessageMaker = dsMessageMaker;
        this.messageBus = messageBus;
    }

    /**
     * Called by FeatureProcessorExceptionHandler with the name taken from a
     * FeatureProcessorException; the debug lines bracket the localize-and-send steps.
     */
    public void unsupportedFeature(String baseName) {
        LOGGER.debug("- begin");

        String featureName = featureNameLocalizer.localize(baseName);
        // The localized name, not the base name, is what goes into the message.
        messageBus.sendMessageSilently(dsMessageMaker.make(featureName, McEvent.FEATURE_NOT_SUPPORTED));

        LOGGER.debug("- end");
    }

}
