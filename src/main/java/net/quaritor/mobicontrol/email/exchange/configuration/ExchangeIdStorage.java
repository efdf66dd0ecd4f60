/*
 * Keeps two separately stored Exchange ids, system and touchdown, each with getter, setter and
 * presence check, plus an optional combined id.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import com.google.common.base.Optional;

public interface ExchangeIdStorage {

    String getSystemExchangeId();

    void setSystemExchangeId(String exchangeId);

    boolean hasSystemExchangeId();

    String getTouchdownExchangeId();

    void setTouchdownExchangeId(String exchangeId);

    boolean hasTouchdownExchangeId();

    Optional<String> getExchangeId();
}
