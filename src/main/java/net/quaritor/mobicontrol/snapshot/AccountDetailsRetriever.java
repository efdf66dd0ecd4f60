package net.quaritor.mobicontrol.snapshot;

/**
 * Retrieves information about the device accounts.
 */
public interface AccountDetailsRetriever {

    /**
     * Gets the count of accounts configured on the device.
     *
     * @return number of accounts configured.
     */
    int getUserAccountsCount();
}
