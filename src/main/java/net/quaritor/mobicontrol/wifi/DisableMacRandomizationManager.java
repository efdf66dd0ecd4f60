package net.quaritor.mobicontrol.wifi;

/**
 * Class for enabling and disabling MAC Randomization.
 */
public interface DisableMacRandomizationManager{

    /**
     * Disables the MAC Randomization.
     *
     * @return<b>True</b>: Success
     * <b>False</b>: Error in API call
     */
    boolean disable();

    /**
     * Enables the MAC Randomization.
     *
     * @return<b>True</b>: Success
     * <b>False</b>: Error in API call
     */
    boolean enable();
}
