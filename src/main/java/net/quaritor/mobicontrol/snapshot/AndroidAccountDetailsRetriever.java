/*
 * Counts the accounts of every type that the platform account service lists for the agent's
 * context, as the value behind AccountDetailsRetriever.
 */
package net.quaritor.mobicontrol.snapshot;

import android.accounts.AccountManager;
import android.content.Context;

import com.google.inject.Inject;

/**
 * Counts the accounts that {@link AccountManager} shows the agent.
 */
public class AndroidAccountDetailsRetriever implements AccountDetailsRetriever {
    private final Context context;

    @Inject
    public AndroidAccountDetailsRetriever(final Context context) {
        this.context = context;
    }

    @Override
    public int getUserAccountsCount() {
        // The array length is read on each call, so the result reflects the accounts present at
        // that moment, and it is 0 when none are listed.
        return AccountManager.get(context).getAccounts().length;
    }
}
