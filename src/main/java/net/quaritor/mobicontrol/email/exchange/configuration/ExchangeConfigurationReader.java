/*
 * Builds an id-to-account map of the device container's Exchange accounts by walking the base
 * reader's count and indexed get, with DefaultExchangeAccount as the instance type it supplies.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import com.google.inject.Inject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.email.EmailAccount;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Reads the device's Exchange accounts from the "XEAS" section, keyed by account id.
 */
public class ExchangeConfigurationReader extends BaseExchangeConfigurationReader {

    @Inject
    public ExchangeConfigurationReader(final SettingsStorage settingsStorage) {
        super(settingsStorage);
    }

    @Override
    protected BaseExchangeAccount createSettingsInstance() {
        // Returns a new, unfilled DefaultExchangeAccount on every call.
        return new DefaultExchangeAccount();
    }

    @Override
    public Map<String, EmailAccount> readAll() {
        final Map<String, EmailAccount> accounts = new LinkedHashMap<>();
        final Container device = Container.forDevice();
        // getCount is evaluated on each pass, not once. The LinkedHashMap keeps index order, and
        // if two indexes share an id, the later account replaces the earlier one in the earlier
        // one's place.
        for (int index = 0; index < getCount(device); index++) {
            final BaseExchangeAccount account = get(device, index);
            accounts.put(account.getId(), account);
        }
        return accounts;
    }
}
