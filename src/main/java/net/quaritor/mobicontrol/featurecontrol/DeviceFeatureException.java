package net.quaritor.mobicontrol.featurecontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Generic exception raised when using a <code>DeviceFeature</code> object.
 */
public class DeviceFeatureException extends MobiControlException {

    /**
     * Initializes a new instance of the <code>DeviceFeatureException</code> class, using the specified error message to describe the error.
     *
     * @param message
     *         error message
     */
    public DeviceFeatureException(final String message) {
        // Message-only form, for failures found without an underlying cause.
        super(message);
    }

    /**
     * Initializes a new instance of the <code>DeviceFeatureException</code> class from an existing exception.
     *
     * @param exception
     *         exception to repackage.
     */
    public DeviceFeatureException(final Throwable exception) {
        // Wraps any other failure so that it surfaces as this checked type, with the cause kept.
        super(exception);
    }

    /**
     * Initializes a new instance of the <code>DeviceFeatureException</code> class from an existing exception, using the specified error message to describe
     * the error.
     *
     * @param message
     *         error message
     * @param exception
     *         exception to repackage.
     */
    public DeviceFeatureException(final String message, final Throwable exception) {
        // Keeps both a description and the original cause.
        super(message, exception);
    }
}
