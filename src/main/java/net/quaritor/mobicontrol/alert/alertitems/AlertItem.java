package net.quaritor.mobicontrol.alert.alertitems;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * The item placed in alert config file.
 */
public interface AlertItem {

    /**
     * Returns the item value in alert format
     *
     * @return the value in alert format
     * @throws MobiControlException the mobicontrol exception
     */
    String getAlertValue() throws MobiControlException;
}
