/*
 * Maps the agent's Exchange accounts onto AccountManager accounts of one fixed type, named by
 * e-mail address. That address is the id returned to callers and passed back for update and
 * delete. Creation stores the password, with server, domain and user as user data. An update
 * rewrites those four values, but only on an existing account. Lookups search the accounts of that
 * type for an exact match.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.email.common.EmailAccountMapping;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.CompositeNativeEmailAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;

/**
 * Exchange accounts as Android accounts of the generic Exchange type, named by their e-mail address (which is
 * also the native id); server, domain and user go with them as user data. Android lets only the app that owns
 * the account type add or change such accounts: for anyone else it throws SecurityException, reported here as
 * ExchangeManagerException.
 */
public class AndroidExchangeActiveSyncManager implements ExchangeActiveSyncManager {
    static final String ACCOUNT_TYPE = EmailType.AccountTypeValues.GENERIC_EXCHANGE_ACCOUNT;
    static final String SERVER = "server";
    static final String DOMAIN = "domain";
    static final String USER = "user";

    /**
     * Obtained once from the injected context and used by every method.
     */
    private final AccountManager accountManager;

    @Inject
    public AndroidExchangeActiveSyncManager(final Context context) {
        accountManager = AccountManager.get(context);
    }

    @Override
    public String createNewAccount(final ExchangeAccount account, final EmailAccountMapping namespace) throws ExchangeManagerException {
        final Bundle userData = new Bundle();
        userData.putString(SERVER, account.getServer());
        userData.putString(DOMAIN, account.getDomain());
        userData.putString(USER, account.getUser());
        try {
            return accountManager.addAccountExplicitly(toAndroidAccount(account.getEmailAddress()), account.getPassword(), userData)
                    ? account.getEmailAddress() : null;
        } catch (final SecurityException e) {
            throw new ExchangeManagerException(e);
        }
    }

    @Override
    public String updateAccount(final String easId, final ExchangeAccount account) throws ExchangeManagerException {
        final Account androidAccount = toAndroidAccount(easId);
        try {
            // An unknown id returns null and writes nothing.
            if (!exists(androidAccount)) {
                return null;
            }
            accountManager.setPassword(androidAccount, account.getPassword());
            accountManager.setUserData(androidAccount, SERVER, account.getServer());
            accountManager.setUserData(androidAccount, DOMAIN, account.getDomain());
            accountManager.setUserData(androidAccount, USER, account.getUser());
            return easId;
        } catch (final SecurityException e) {
            throw new ExchangeManagerException(e);
        }
    }

    @Override
    public boolean deleteAccount(final CompositeNativeEmailAccount account) throws ExchangeManagerException {
        try {
            // Removal goes by the stored native id, which is the e-mail address; it returns false
            // when nothing was removed.
            return accountManager.removeAccountExplicitly(toAndroidAccount(account.getNativeId()));
        } catch (final SecurityException e) {
            throw new ExchangeManagerException(e);
        }
    }

    @Override
    public Optional<String> findAccountId(final BaseExchangeAccount account, final EmailAccountMapping namespace) throws ExchangeManagerException {
        try {
            // Present means an account of the fixed type whose name equals the e-mail address; the
            // address itself is returned as the id.
            return exists(toAndroidAccount(account.getEmailAddress())) ? Optional.of(account.getEmailAddress()) : Optional.absent();
        } catch (final SecurityException e) {
            throw new ExchangeManagerException(e);
        }
    }

    /**
     * The Exchange app keeps its device id to itself; AccountManager has none to give.
     */
    @Override
    public String getDeviceId() throws ExchangeManagerException {
        // Always throws, so callers must handle ExchangeManagerException even in normal use.
        throw new ExchangeManagerException("The Exchange device id is not available through AccountManager");
    }

    @Override
    public String getEmailForAccount(final CompositeNativeEmailAccount composite) {
        // Because accounts are named by their address, the native id already is the e-mail
        // address.
        return composite.getNativeId();
    }

    private boolean exists(final Account account) {
        // Account equality compares name and type, so this is an exact, case-sensitive match on
        // the address within the fixed type.
        return Arrays.asList(accountManager.getAccountsByType(ACCOUNT_TYPE)).contains(account);
    }

    private static Account toAndroidAccount(final String name) {
        // Every account this class touches is built here, which keeps the type the same for
        // create, update, lookup and delete.
        return new Account(name, ACCOUNT_TYPE);
    }
}
