package net.quaritor.mobicontrol.featurecontrol;

/**
 * Mind the sense: isCameraDisabled reports the disabled state, the opposite of enableCamera.
 */
public interface DisableCameraFeatureManager {
    /**
     * Disable the camera, this is an enforcing action
     *
     * @throws DeviceFeatureException
     */
    void disableCamera() throws DeviceFeatureException;

    /**
     * Enable the camera
     *
     * @throws DeviceFeatureException
     */
    void enableCamera() throws DeviceFeatureException;

    /**
     * Is the camera currently disabled
     *
     * @return true or false
     */
    boolean isCameraDisabled();
}
