/*
 * Wraps a fixed set of device features and answers lookups by key, where a feature matches if its
 * keys contain that key. merge builds a new collection, and apply hands every feature to the
 * caller's handler.
 */
package net.quaritor.mobicontrol.featurecontrol

import com.google.common.annotations.VisibleForTesting
import com.google.common.base.Optional

import net.quaritor.mobicontrol.MobiControlRuntimeException

class DeviceFeaturePolicyCollection(
    private val deviceFeatures: Set<DeviceFeature>
) {
    fun isFeatureSupported(key: String): Boolean =
        deviceFeatures.any { it.keys.contains(key) }

    @VisibleForTesting
    fun isBooleanDfcApplied(key: String): Boolean = deviceFeatures.any { deviceFeature ->
        runCatching {
            // Any exception from a feature's key or state check is rethrown as
            // MobiControlRuntimeException, which ends the scan.
            deviceFeature.keys.contains(key) && deviceFeature is BooleanBaseFeature && deviceFeature.currentFeatureState()
        }.getOrElse {
            throw MobiControlRuntimeException(it)
        }
    }

    @VisibleForTesting
    fun isFeatureActuallyAllowed(key: String) = deviceFeatures.any { deviceFeature ->
        runCatching {
            deviceFeature is TernaryBaseFeature && deviceFeature.keys.contains(key) && deviceFeature.isFeatureActuallyEnabled()
        }.getOrElse {
            throw MobiControlRuntimeException(it)
        }
    }

    /**
     * Returns the first match in set iteration order, or absent when no feature has the key.
     */
    @VisibleForTesting
    fun getDeviceFeatureHandler(key: String): Optional<DeviceFeature> =
        Optional.fromNullable(deviceFeatures.firstOrNull { it.keys.contains(key) })

    fun merge(collection: DeviceFeaturePolicyCollection): DeviceFeaturePolicyCollection {
        // Set union: features equal to ones already present are dropped, and neither source
        // collection is changed.
        return DeviceFeaturePolicyCollection(deviceFeatures + collection.deviceFeatures)
    }

    fun apply(handler: (DeviceFeature) -> Unit) {
        deviceFeatures.forEach { handler(it) }
    }

    companion object {
        @JvmStatic
        fun empty() = DeviceFeaturePolicyCollection(emptySet())
    }
}
