/*
 * A mutable holder of five "disabled" flags for Wi-Fi, Bluetooth, camera, market and roaming push,
 * each with a plain getter and setter and no validation. A new instance has every flag false until
 * it is set, and DeviceFeatureSettingsStorage fills one from settings storage.
 */
package net.quaritor.mobicontrol.featurecontrol;

/**
 * The device feature settings data object.
 */
public final class DeviceFeatureSettings {

    /**
     * Fields start as false, the same value the storage reader uses when no stored value exists,
     * so an unset feature reads as not disabled.
     */
    private boolean isWifiDisabledFlag;
    private boolean isBluetoothDisabledFlag;
    private boolean isCameraDisabledFlag;
    private boolean isMarketDisabledFlag;
    private boolean isRoamingPushDisabledFlag;

    public boolean isWifiDisabled() {
        return this.isWifiDisabledFlag;
    }

    public void setWifiDisabled(final boolean isWifiDisabledFlag) {
        this.isWifiDisabledFlag = isWifiDisabledFlag;
    }

    public boolean isBluetoothDisabled() {
        return this.isBluetoothDisabledFlag;
    }

    public void setBluetoothDisabled(final boolean isBluetoothDisabledFlag) {
        this.isBluetoothDisabledFlag = isBluetoothDisabledFlag;
    }

    public boolean isCameraDisabled() {
        return this.isCameraDisabledFlag;
    }

    public void setCameraDisabled(final boolean isCameraDisabledFlag) {
        this.isCameraDisabledFlag = isCameraDisabledFlag;
    }

    public boolean isMarketDisabled() {
        return this.isMarketDisabledFlag;
    }

    public void setMarketDisabled(final boolean isMarketDisabledFlag) {
        this.isMarketDisabledFlag = isMarketDisabledFlag;
    }

    public boolean isRoamingPushDisabled() {
        return this.isRoamingPushDisabledFlag;
    }

    public void setRoamingPushDisabled(final boolean isRoamingPushDisabledFlag) {
        this.isRoamingPushDisabledFlag = isRoamingPushDisabledFlag;
    }
}
