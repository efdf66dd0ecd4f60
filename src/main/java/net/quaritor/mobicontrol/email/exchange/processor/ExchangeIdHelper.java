package net.quaritor.mobicontrol.email.exchange.processor;

import com.google.common.base.Optional;

import javax.inject.Inject;

import net.quaritor.mobicontrol.email.exchange.ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeIdStorage;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper class for EAS processor for reading, storing the exchange Id
 */
public class ExchangeIdHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExchangeIdHelper.class);
    private final ExchangeIdStorage exchangeStorage;
    private final ExchangeActiveSyncManager easManager;

    @Inject
    public ExchangeIdHelper(final ExchangeIdStorage exchangeStorage, final ExchangeActiveSyncManager easManager) {
        this.exchangeStorage = exchangeStorage;
        this.easManager = easManager;
    }

    /**
     * Retrieve the system exchange Id from the EAS manager
     * and store it in local storage for later reading
     */
    public void storeSystemExchangeId(final boolean preferLatestVal) {
        // Without preferLatestVal, an id already in storage is kept and the EAS manager is not
        // queried.
        if (!preferLatestVal && exchangeStorage.hasSystemExchangeId()) {
            // keep the already stored id
            return;
        }

        try {
            String deviceId = easManager.getDeviceId();
            // A null or empty device id leaves any stored value unchanged.
            if (!StringUtils.isEmpty(deviceId)) {
                exchangeStorage.setSystemExchangeId(deviceId);
                LOGGER.debug("system exchange Id [{}] stored", deviceId);
            }
        } catch (Exception e) {
            LOGGER.debug("failed to store system exchange Id", e);
        }
    }

    /**
     * Retrieve it from local storage
     *
     * @return system exchange Id
     */
    public Optional<String> readSystemExchangeId() {
        // Reads storage only and never queries the EAS manager.
        return exchangeStorage.getExchangeId();
    }
}
