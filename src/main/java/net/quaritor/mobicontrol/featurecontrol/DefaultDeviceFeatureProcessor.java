/*
 * Runs the base admin reporting processor's apply, rollback and wipe when the message bus delivers
 * the feature apply or rollback message or the agent-wipe message. The three public overrides only
 * add the @Subscribe annotations and call the base method. Each do-step walks the feature
 * collection built from the injected set and passes every feature to FeatureHandler.
 * FeatureControlStorage is shared: the base class gets it, single keys are read and written
 * through it, and wipe clears it last.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.processor.BaseAdminReportingFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.processor.ReportingFeatureTaskExecutor;
import net.quaritor.mobicontrol.reporting.PayloadType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Set;

import kotlin.Unit;

/**
 * Applies the device features of the "DeviceFeature" section: every registered feature on feature apply, back to
 * its admin-mode state on rollback, and to its default on wipe, when the section is cleared as well.
 */
@Subscriber
public class DefaultDeviceFeatureProcessor extends BaseAdminReportingFeatureProcessor implements DeviceFeatureProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultDeviceFeatureProcessor.class);

    private final DeviceFeaturePolicyCollection features;
    private final FeatureHandler featureHandler;
    private final FeatureControlStorage storage;

    @Inject
    public DefaultDeviceFeatureProcessor(final AdminContext adminContext,
                                         final ExecutionPipeline executionPipeline,
                                         final ReportingFeatureTaskExecutor taskExecutor,
                                         final FeatureControlStorage storage,
                                         final FeatureHandler featureHandler,
                                         final Set<DeviceFeature> features) {
        super(adminContext, executionPipeline, taskExecutor, storage);
        // The injected set is wrapped once here; the three do-steps and applyFeatureWithKey all
        // work through this one collection.
        this.features = new DeviceFeaturePolicyCollection(features);
        this.featureHandler = featureHandler;
        this.storage = storage;
    }

    @Override
    @Subscribe(@To(value = "net.quaritor.mobicontrol.feature", action = "apply"))
    public void apply() throws FeatureProcessorException {
        super.apply();
    }

    @Override
    @Subscribe(@To(value = "net.quaritor.mobicontrol.feature", action = "rollback"))
    public void rollback() throws FeatureProcessorException {
        super.rollback();
    }

    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureProcessorException {
        super.wipe();
    }

    @Override
    protected PayloadType getPayloadType() {
        return PayloadType.DEVICE_FEATURE_CONTROL;
    }

    @Override
    protected void doApply() {
        // The collection takes a Kotlin function, so each lambda must return Unit.INSTANCE.
        features.apply(feature -> {
            featureHandler.apply(feature);
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void doRollback() {
        features.apply(feature -> {
            featureHandler.rollback(feature);
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void doWipe() {
        features.apply(feature -> {
            featureHandler.wipe(feature);
            return Unit.INSTANCE;
        });
        // Storage is cleared after the loop, not before, so stored values are still present while
        // each feature is wiped.
        storage.clearAll();
    }

    @Override
    public String getFeatureSetting(final String featureKey) {
        // Reads straight from storage, so any key is looked up, registered as a feature or not.
        return storage.getSetting(featureKey);
    }

    /**
     * Stores the value of a registered feature and, if asked, applies that feature at once.
     */
    @Override
    public boolean applyFeatureWithKey(final String featureKey, final String featureValue, final boolean applyNow) {
        // An unknown key is logged and returns false before anything is stored.
        final Optional<DeviceFeature> feature = features.getDeviceFeatureHandler(featureKey);
        if (!feature.isPresent()) {
            LOGGER.warn("feature {} is not supported", featureKey);
            return false;
        }
        // If storing fails, false is returned and nothing is applied. With a registered key, value
        // "1" and applyNow true, the value is stored, that one feature is applied, and the result
        // is true. With applyNow false the value is only stored.
        if (!storage.setValue(featureKey, featureValue)) {
            return false;
        }
        if (applyNow) {
            featureHandler.apply(feature.get());
        }
        return true;
    }
}
