/*
 * Turns pipeline failures into unsupported-feature notices: when the handled throwable is a
 * FeatureProcessorException, its feature name goes to UnsupportedFeatureManager, and any other
 * throwable is ignored.
 */
package net.quaritor.mobicontrol.processor;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.pipeline.ExceptionHandler;

public class FeatureProcessorExceptionHandler implements ExceptionHandler {
    private final UnsupportedFeatureManager service;

    @Inject
    public FeatureProcessorExceptionHandler(UnsupportedFeatureManager service) {
        this.service = service;
    }

    @Override
    public void handle(Throwable throwable) {
        if (throwable instanceof FeatureProcessorException) {
            String featureName = ((FeatureProcessorException) throwable).getFeatureName();
            service.unsupportedFeature(featureName);
        }
    }
}
