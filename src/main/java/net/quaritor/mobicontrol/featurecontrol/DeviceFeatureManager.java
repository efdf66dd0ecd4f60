/*
 * Declares reads and setters for microphone, roaming push, Wi-Fi and Bluetooth state. Each setter
 * takes the target state and may throw DeviceFeatureException, while the reads declare no checked
 * exception.
 */
package net.quaritor.mobicontrol.featurecontrol;

/**
 * The device feature manager interface.
 */
public interface DeviceFeatureManager {

    boolean isMicrophoneEnabled();

    void setMicrophoneState(final boolean isEnabled) throws DeviceFeatureException;

    boolean isRoamingPushEnabled();

    void setRoamingPushState(final boolean isEnabled) throws DeviceFeatureException;

    boolean isWiFiEnabled();

    void setWiFiState(final boolean isEnabled) throws DeviceFeatureException;

    boolean isBluetoothEnabled();

    void setBluetoothState(final boolean isEnabled) throws DeviceFeatureException;

}
