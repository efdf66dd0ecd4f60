package net.quaritor.mobicontrol.email.exchange;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.email.common.EmailAccountMapping;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.CompositeNativeEmailAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;

/**
 * Contract for creating, updating, finding and deleting Exchange accounts in the device store.
 * Every operation reports store or API errors as ExchangeManagerException rather than returning
 * partial results.
 */
public interface ExchangeActiveSyncManager {
    /**
     * Create a new exchange account.
     *
     * @param account EEAS to add.
     * @param namespace Namespace to qualify setting.
     * @return generated ident
     * @throws ExchangeManagerException In case of API error.
     */
    String createNewAccount(ExchangeAccount account, EmailAccountMapping namespace) throws ExchangeManagerException;

    /**
     * Changes the stored account known by easId and returns a String; failures surface as
     * ExchangeManagerException like the other operations.
     */
    String updateAccount(String easId, ExchangeAccount account) throws ExchangeManagerException;

    /**
     * Delete account from store.
     *
     * @param account account.
     * @return true if operation succeded, otherwise false.
     * @throws ExchangeManagerException In case of API error.
     */
    boolean deleteAccount(CompositeNativeEmailAccount account) throws ExchangeManagerException;

    /**
     * Search for the account.
     *
     * @param account account.
     * @param namespace namespace qualifier.
     * @return generated id or empty if nothing to return.
     * @throws ExchangeManagerException In case of API error.
     */
    Optional<String> findAccountId(BaseExchangeAccount account, EmailAccountMapping namespace) throws ExchangeManagerException;

    /**
     * Performs provide of the device's wide unique ID.
     *
     * @return String representing unique ID of device.
     * @throws ExchangeManagerException In case of API error.
     */
    String getDeviceId() throws ExchangeManagerException;

    /**
     * @param composite account reference.
     * @return associated email.
     * @throws ExchangeManagerException In case of API error.
     */
    String getEmailForAccount(CompositeNativeEmailAccount composite) throws ExchangeManagerException;
}
