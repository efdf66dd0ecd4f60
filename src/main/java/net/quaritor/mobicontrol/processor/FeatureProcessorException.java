/*
 * A MobiControlException subclass that records which feature failed. All four constructors take
 * the feature name first and pass any message and cause on to the superclass constructor of the
 * same shape.
 */
package net.quaritor.mobicontrol.processor;

import net.quaritor.mobicontrol.MobiControlException;

public class FeatureProcessorException extends MobiControlException {

    /**
     * Set once by every constructor and returned unchanged by getFeatureName.
     */
    private final String featureName;

    public FeatureProcessorException(final String featureName) {
        super();
        this.featureName = featureName;
    }

    public FeatureProcessorException(final String featureName, final String detailMessage) {
        super(detailMessage);
        this.featureName = featureName;
    }

    public FeatureProcessorException(final String featureName, final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
        this.featureName = featureName;
    }

    public FeatureProcessorException(final String featureName, final Throwable throwable) {
        super(throwable);
        this.featureName = featureName;
    }

    public String getFeatureName() {
        return featureName;
    }
}
