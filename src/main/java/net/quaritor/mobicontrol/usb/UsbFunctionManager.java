package net.quaritor.mobicontrol.usb;

/**
 * USB function manager.
 */
public interface UsbFunctionManager {
    /**
     * Returns true if usb function is enabled.
     *
     * @param functionName usb function name
     * @return true if usb function is enabled and false otherwise.
     */
    boolean isFunctionEnabled(String functionName);

    /**
     * Enables USB data transfer over USB.
     */
    void enableDataTransferFunction();

    /**
     * Disables USB data transfer over USB.
     */
    void disableDataTransferFunction();
}
