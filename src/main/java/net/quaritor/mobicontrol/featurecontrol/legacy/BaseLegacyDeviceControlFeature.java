/*
 * Keeps a device feature such as microphone, Bluetooth, Wi-Fi or roaming push in line with a
 * wanted on/off state by routing each policy handler to the matching read or write call on
 * DeviceFeatureManager. executePolicy first reads the current state through isPolicyFeatureEnabled
 * and writes only when it differs from the wanted one, while resetPolicy always switches the
 * feature back on. Camera and unknown handlers do nothing on write and read as false. The nested
 * enum gives each handler an integer code and a reverse lookup from code to handler.
 */
package net.quaritor.mobicontrol.featurecontrol.legacy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.featurecontrol.BaseDeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureManager;
import net.quaritor.mobicontrol.util.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseLegacyDeviceControlFeature extends BaseDeviceFeature {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseLegacyDeviceControlFeature.class);

    /**
     * Every state read and write goes through this manager. The constructor rejects null, so the
     * switch branches need no null checks.
     */
    private final DeviceFeatureManager deviceFeatureManager;

    @SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
    public BaseLegacyDeviceControlFeature(final DeviceFeatureManager deviceFeatureManager) {
        super();
        Assert.notNull(deviceFeatureManager, "deviceFeatureManager parameter can't be null.");
        this.deviceFeatureManager = deviceFeatureManager;
    }

    /**
     * A null policyId throws NullPointerException in the first switch, inside
     * isPolicyFeatureEnabled. Any DeviceFeatureException from a setter reaches the caller.
     */
    protected void executePolicy(final boolean isNeedToEnable, final PolicyHandler policyId)
            throws DeviceFeatureException {
        final boolean enabled = isPolicyFeatureEnabled(policyId);
        LOGGER.debug("checking {}. dfc in settings DB = 0?: {}, feature currently not disabled: {}", getKeys(), isNeedToEnable, enabled);
        // Writing only on a mismatch avoids needless setter calls: with Wi-Fi on and
        // isNeedToEnable true nothing is called, but with Wi-Fi off setWiFiState(true) runs.
        if ((enabled != isNeedToEnable)) {
            switch (policyId) {
                case POLICY_HANDLER_MICROPHONE:
                    deviceFeatureManager.setMicrophoneState(isNeedToEnable);
                    break;
                case POLICY_HANDLER_BLUETOOTH:
                    deviceFeatureManager.setBluetoothState(isNeedToEnable);
                    break;
                case POLICY_HANDLER_WIFI:
                    deviceFeatureManager.setWiFiState(isNeedToEnable);
                    break;
                case POLICY_HANDLER_ROAMING_MOBILE_PUSH:
                    deviceFeatureManager.setRoamingPushState(isNeedToEnable);
                    break;
                // Camera always reads as disabled, so a wanted true enters this switch, yet no
                // setter is called.
                case POLICY_HANDLER_CAMERA:
                default:
                    break;
            }
        }
    }

    /**
     * Camera and UNKNOWN return false, so callers see them as switched off.
     */
    protected boolean isPolicyFeatureEnabled(final PolicyHandler policyId) {
        switch (policyId) {
            case POLICY_HANDLER_MICROPHONE:
                return deviceFeatureManager.isMicrophoneEnabled();
            case POLICY_HANDLER_BLUETOOTH:
                return deviceFeatureManager.isBluetoothEnabled();
            case POLICY_HANDLER_WIFI:
                return deviceFeatureManager.isWiFiEnabled();
            case POLICY_HANDLER_ROAMING_MOBILE_PUSH:
                return deviceFeatureManager.isRoamingPushEnabled();
            case POLICY_HANDLER_CAMERA:
            default:
                return false;
        }
    }

    /**
     * Re-enables the feature whatever its current state, with no comparison first. Camera and
     * UNKNOWN are left unchanged.
     */
    protected void resetPolicy(final PolicyHandler policyId) throws DeviceFeatureException {
        LOGGER.debug("begin");
        switch (policyId) {
            case POLICY_HANDLER_MICROPHONE:
                deviceFeatureManager.setMicrophoneState(true);
                break;
            case POLICY_HANDLER_BLUETOOTH:
                deviceFeatureManager.setBluetoothState(true);
                break;
            case POLICY_HANDLER_WIFI:
                deviceFeatureManager.setWiFiState(true);
                break;
            case POLICY_HANDLER_ROAMING_MOBILE_PUSH:
                deviceFeatureManager.setRoamingPushState(true);
                break;
            case POLICY_HANDLER_CAMERA:
            default:
                break;
        }
    }

    /**
     * Codes are not contiguous, for example 3 and 6 are unused. UNKNOWN (-1) is the fallback for
     * any code that has no handler.
     */
    enum PolicyHandler {
        UNKNOWN(-1),
        POLICY_HANDLER_CAMERA(1),
        POLICY_HANDLER_MICROPHONE(2),
        POLICY_HANDLER_BLUETOOTH(4),
        POLICY_HANDLER_WIFI(5),
        POLICY_HANDLER_ROAMING_MOBILE_PUSH(7);

        // Lookup from integer value to handler, used by fromInt
        private static final Map<Integer, PolicyHandler> INTEGER_ENUM_MAP;

        static {
            final PolicyHandler[] policyHandlerList = PolicyHandler.values();
            // Built once when the class loads and then wrapped read-only, so later lookups cannot
            // change the mapping.
            Map<Integer, PolicyHandler> tmpIntegerToEnumMap = new HashMap<Integer, PolicyHandler>(policyHandlerList.length);
            for (PolicyHandler policyHandler : policyHandlerList)
            {
                tmpIntegerToEnumMap.put(policyHandler.value, policyHandler);
            }
            INTEGER_ENUM_MAP = Collections.unmodifiableMap(tmpIntegerToEnumMap);
        }

        /**
         * fromInt(5) gives POLICY_HANDLER_WIFI, while fromInt(3) or fromInt(null) finds no entry
         * and gives UNKNOWN rather than null.
         */
        public static PolicyHandler fromInt(final Integer value) {
            final PolicyHandler policyHandler = INTEGER_ENUM_MAP.get(value);
            return policyHandler == null ? PolicyHandler.UNKNOWN : policyHandler;
        }

        public int toInt() {
            return this.value;
        }
        private int value;

        private PolicyHandler(final int value) {
            this.value = value;
        }
    }
}
