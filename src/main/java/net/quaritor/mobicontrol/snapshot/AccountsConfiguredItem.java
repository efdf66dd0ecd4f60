/*
 * Reports how many accounts are configured on the device as the integer snapshot entry
 * "UserAccountsCount", and marks that entry as needed in partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Snapshot item to retrieve the count of the accounts configured on the device.
 */
public class AccountsConfiguredItem extends SnapshotItem {

    private static final String NAME = "UserAccountsCount";

    private final AccountDetailsRetriever accountDetailsRetriever;

    @Inject
    public AccountsConfiguredItem(final AccountDetailsRetriever accountDetailsRetriever) {
        this.accountDetailsRetriever = accountDetailsRetriever;
    }

    @Override
    public void add(final KeyValueString keyValueString) throws SnapshotItemException {
        // The count is not stored, so each snapshot carries whatever the retriever reports at the
        // moment add is called.
        keyValueString.addInt(NAME, accountDetailsRetriever.getUserAccountsCount());
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
