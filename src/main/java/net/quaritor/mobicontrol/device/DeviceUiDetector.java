package net.quaritor.mobicontrol.device;

/**
 * Implementations provide interface to detect device ui type.
 */
public interface DeviceUiDetector {
    /**
     * Device ui type enum.
     */
    enum DeviceUi {
        /**
         * getDeviceUi returns one of these two values.
         */
        PHONE,
        TABLET
    }

    /**
     * Returns {@link DeviceUi} for current device.
     *
     * @return device ui type
     */
    DeviceUi getDeviceUi();
}
