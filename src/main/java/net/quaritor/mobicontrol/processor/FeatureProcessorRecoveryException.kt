package net.quaritor.mobicontrol.processor

import net.quaritor.mobicontrol.MobiControlException

/**
 * Exception that carries the name of the feature it concerns alongside its message.
 */
class FeatureProcessorRecoveryException (val featureName: String, message: String) : MobiControlException(message)
