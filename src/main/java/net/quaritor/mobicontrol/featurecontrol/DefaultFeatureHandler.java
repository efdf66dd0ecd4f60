/*
 * Runs a DeviceFeature's apply, wipe or rollback and lets no failure escape: every Throwable is
 * caught and passed to a matching protected handler. Apply and wipe failures always send a
 * FEATURE_NOT_SUPPORTED message with the feature's keys over the message bus, while rollback sends
 * one only for a DeviceFeatureException. Failures of any other type are logged as errors.
 * Subclasses can override the handlers or sendMessageToDs to change this.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultFeatureHandler implements FeatureHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultFeatureHandler.class);
    private final MessageBus messageBus;
    private final DsMessageMaker dsMessageMaker;

    @Inject
    public DefaultFeatureHandler(MessageBus messageBus, DsMessageMaker dsMessageMaker) {
        this.messageBus = messageBus;
        this.dsMessageMaker = dsMessageMaker;
    }

    protected void sendMessageToDs(String keys) {
        // DsMessageMaker pairs the keys string with the FEATURE_NOT_SUPPORTED event, and the
        // message is sent asynchronously, so this returns without waiting for delivery.
        messageBus.sendMessageAsync(dsMessageMaker.make(keys, McEvent.FEATURE_NOT_SUPPORTED));
    }

    @Override
    public void apply(DeviceFeature feature) {
        try {
            LOGGER.debug("Applying - {}", feature.getKeys());
            feature.apply();
            LOGGER.debug("Applying - {} - done", feature.getKeys());
        } catch (Throwable e) {
            handleApplyException(feature, e);
        }
    }

    @Override
    public void wipe(DeviceFeature feature) {
        try {
            LOGGER.debug("- wiping - {}", feature.getKeys());
            feature.wipe();
            LOGGER.debug("- wiping - {} - done", feature.getKeys());
        } catch (Throwable e) {
            handleWipeException(feature, e);
        }
    }

    @Override
    public void rollback(DeviceFeature feature) {
        try {
            LOGGER.debug("[rollbackHandler] - rolling back - {}", feature.getKeys());
            feature.rollback();
            LOGGER.debug("[rollbackHandler] - rolling back - {} - done", feature.getKeys());
        } catch (Throwable e) {
            handleRollbackException(feature, e);
        }
    }

    protected void handleApplyException(DeviceFeature feature, Throwable e) {
        // A DeviceFeatureException is not logged here, and the exception object is never handed to
        // the logger; only the keys appear.
        if (!(e instanceof DeviceFeatureException)) {
            LOGGER.error("- applying - {}", feature.getKeys());
        }
        // The keys are comma-joined; for example, {"A","B"} gives "A,B", in the set's iteration
        // order.
        sendMessageToDs(Joiner.on(",").join(feature.getKeys()));
    }

    protected void handleWipeException(DeviceFeature feature, Throwable e) {
        if (!(e instanceof DeviceFeatureException)) {
            LOGGER.error("- wiping - {}", feature.getKeys());
        }
        sendMessageToDs(Joiner.on(",").join(feature.getKeys()));
    }

    protected void handleRollbackException(DeviceFeature feature, Throwable e) {
        // Unlike apply and wipe, rollback reports to the bus only for DeviceFeatureException, and
        // any other failure is only logged.
        if (e instanceof DeviceFeatureException) {
            sendMessageToDs(Joiner.on(",").join(feature.getKeys()));
        } else {
            LOGGER.error("- rolling back - {}", feature.getKeys());
        }
    }
}
