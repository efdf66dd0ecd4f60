/*
 * Applies, wipes and rolls back the accounts of one email type, set by the subclass through
 * getEmailType. apply casts every account to BaseExchangeAccount and loads the stored mappings for
 * that type. It drops each mapping whose id is among the current accounts and hands every account
 * to doApply. Mappings left over are deleted from the device through deleteAccountByCompositeId.
 * Subclasses supply the per-account apply, wipe and rollback steps and the create, update and
 * delete notifications.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.email.EmailAccount;
import net.quaritor.mobicontrol.email.EmailProcessorService;
import net.quaritor.mobicontrol.email.common.EmailAccountMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingStorage;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.email.common.notification.EmailNotificationManager;
import net.quaritor.mobicontrol.email.exchange.ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.ExchangeManagerException;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.CompositeNativeEmailAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccountFactory;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract class responsible for handling applying, wiping and
 * rollback of EAS processor.
 */
public abstract class BaseExchangeProcessorService implements EmailProcessorService {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseExchangeProcessorService.class);
    protected static final Pattern ADDRESS_PATTERN = Pattern.compile("([\\w\\-\\.]+\\.[\\w]{2,})|(([\\d]{1,3}\\.){3}[\\d]{1,3})");

    private final EmailAccountMappingStorage mappingStorage;
    private final ExchangeActiveSyncManager easManager;
    private final EmailNotificationManager notificationManager;
    private final ExchangeAccountFactory exchangeAccountFactory;

    protected BaseExchangeProcessorService(final ExchangeActiveSyncManager easManager,
                                           final EmailAccountMappingStorage mappingStorage,
                                           final EmailNotificationManager notificationManager,
                                           final ExchangeAccountFactory exchangeAccountFactory) {
        this.easManager = easManager;
        this.mappingStorage = mappingStorage;
        this.notificationManager = notificationManager;
        this.exchangeAccountFactory = exchangeAccountFactory;
    }

    @Override
    public void apply(final Map<String, EmailAccount> currentState, final KeyValueString settings) throws FeatureProcessorException {

        LOGGER.debug("started");

        // A value that is not a BaseExchangeAccount makes the cast throw ClassCastException before
        // any mapping is read or changed.
        List<BaseExchangeAccount> exchangeAccounts = convert(currentState);

        // handleEmptySettings does not end apply. With no accounts, the loop below does nothing
        // and every stored mapping of this type is removed.
        if (exchangeAccounts.isEmpty()) {
            handleEmptySettings();
        }

        // This map is changed below. The entries still in it after the loop are mappings with no
        // matching current account, and those get deleted.
        Map<String, EmailAccountMapping> emailAccountsMap = mappingStorage.getAllMappingsWithId(getEmailType());

        for (final EmailAccount currentAccount : currentState.values()) {
            final BaseExchangeAccount exchangeAccount = (BaseExchangeAccount) currentAccount;

            LOGGER.debug("Processing settings: {} ({})({})", exchangeAccount.getDisplayName(), exchangeAccount.getType(), exchangeAccount.getId());

            // this account is amongst job targets
            if (emailAccountsMap.containsKey(exchangeAccount.getId())) {
                // let's avoid removing the account we'll be updating
                emailAccountsMap.remove(exchangeAccount.getId());
            }

            // Every current account reaches doApply, whether or not a mapping existed for it.
            // Telling a new account from an update is up to the subclass.
            doApply(currentAccount, settings);
        }

        // Stale accounts are removed only after all current accounts were applied. An exception
        // from doApply leaves them in place.
        removeAccounts(emailAccountsMap.values());

        // clean up if needed
        doPostApplyCleanup(currentState);
    }

    @Override
    public void wipe(final Map<String, EmailAccount> currentState) throws FeatureProcessorException {
        // Every mapped account of this type is deleted first. doWipe then runs for each account in
        // the given state.
        removeAccounts(mappingStorage.getAllMappingsWithId(getEmailType()).values());

        for (final EmailAccount currentAccount : currentState.values()) {
            doWipe(currentAccount);
        }
    }

    @Override
    public void rollback(final Map<String, EmailAccount> currentState) throws FeatureProcessorException {
        // Rollback only delegates per account; it does not read or remove stored mappings.
        for (final EmailAccount currentAccount : currentState.values()) {
            doRollback(currentAccount);
        }
    }

    protected abstract EmailType getEmailType();

    protected abstract void doApply(final EmailAccount account, final KeyValueString settings) throws FeatureProcessorException;

    protected abstract void doRollback(final EmailAccount account) throws FeatureProcessorException;

    protected abstract void doWipe(final EmailAccount account) throws FeatureProcessorException;

    /**
     * Uses matches(), so the whole expression must fit the pattern. For example,
     * "mail.example.com" passes ADDRESS_PATTERN but "mail" fails.
     */
    protected boolean isExpressionValid(final String expression, final Pattern pattern) {
        return pattern.matcher(expression).matches();
    }

    /**
     * Called when the applied settings contain no email accounts.
     */
    protected abstract void handleEmptySettings();

    protected abstract void notifyAccountCreated(ExchangeAccount exchangeAccount);

    protected abstract void notifyAccountUpdated(ExchangeAccount exchangeAccount);

    protected abstract void notifyAccountDeleted(ExchangeAccount exchangeAccount);

    /**
     * A no-op hook that runs last in apply, only when every earlier step finished without
     * throwing.
     */
    void doPostApplyCleanup(final Map<String, EmailAccount> currentState) {
        // allow to override to implement clean up if needed
    }

    protected boolean deleteAccountByCompositeId(final CompositeNativeEmailAccount compositeId, final String emailAddress)
            throws FeatureProcessorException {
        try {
            LOGGER.debug("Deleting EAS account [{}]", compositeId);
            // On false, no delete notification is sent and removeAccounts keeps the mapping. The
            // account is then picked up again by the next apply or wipe.
            final boolean isDeleted = easManager.deleteAccount(compositeId);
            if (isDeleted) {
                // An account with no container gives the factory a null container id.
                final String containerId = compositeId.getContainer() == null ? null : compositeId.getContainer().getId();
                notifyAccountDeleted(exchangeAccountFactory.create(emailAddress, containerId));
            }
            LOGGER.debug("Deletion status: [{}]", isDeleted);
            return isDeleted;
        } catch (final ExchangeManagerException e) {
            // The wrapped exception stops removeAccounts at this mapping, so later mappings in the
            // same call are not touched.
            throw new FeatureProcessorException("eas", e);
        }
    }

    protected EmailNotificationManager getNotificationManager() {
        return notificationManager;
    }

    protected EmailAccountMappingStorage getEmailAccountMappingStorage() {
        return mappingStorage;
    }

    protected ExchangeActiveSyncManager getExchangeActiveSyncManager() {
        return easManager;
    }

    //region Private Helper Methods

    private static List<BaseExchangeAccount> convert(final Map<String, EmailAccount> currentState) {
        final List<BaseExchangeAccount> exchangeAccounts = new ArrayList<>();
        for (final EmailAccount currentAccount : currentState.values()) {
            exchangeAccounts.add((BaseExchangeAccount) currentAccount);
        }
        return exchangeAccounts;
    }

    private void removeAccounts(final Collection<EmailAccountMapping> mappings) throws FeatureProcessorException {
        for (final EmailAccountMapping mapping : mappings) {

            // The notification is removed before the delete attempt, even if the account later
            // fails to delete and its mapping stays stored.
            notificationManager.removeNotification(mapping.getMobiControlId());

            final CompositeNativeEmailAccount compositeId = CompositeNativeEmailAccount.create(mapping.getNativeId(), mapping.getContainer());
            if (deleteAccountByCompositeId(compositeId, mapping.getEmailAddress())) {
                mappingStorage.delete(mapping);
            }
        }
    }

    //endregion
}
