package net.quaritor.mobicontrol.mobilesettings;

/**
 * Generic manager interface for Mobile Settings.
 */
public interface MobileSettingsManager {

    /**
     * API to disable/enable mobile radio. Once mobile radio is disabled, neither
     * phone calls can be made or received, nor mobile data can be used, and all radio communication is immediately terminated.
     *
     * @param enable true for enabling the mobile radio, false to disable it.
     * @return true if mobile radio state is set successfully,false otherwise.
     */
    boolean setMobileRadioEnable(boolean enable);

    /**
     * API to disable/enable mobile data. If mobile data is used it would create an additional charges, this API can be used
     * to save data usage.
     *
     * @param enable true to enable usage of mobile data, false to disable it.
     * @return true if mobile data state is set successfully,false otherwise.
     */
    boolean setMobileDataEnable(boolean enable);
}
