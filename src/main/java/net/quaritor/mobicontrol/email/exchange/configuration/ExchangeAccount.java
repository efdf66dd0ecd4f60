/*
 * Adds per-account mail options to the base Exchange settings: sender name and signature,
 * vibration, default flag, SSL, TLS and accept-all-certificates switches, server path prefix,
 * forwarding, protocol version and sync interval. Through NamedEmailAccount it also exposes id,
 * display name and email address, where the base interface's String getDisplayName satisfies the
 * CharSequence one.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

/**
 * Container for Exchange account configuration properties.
 */
public interface ExchangeAccount extends BaseExchangeAccount, NamedEmailAccount {

    void setSenderName(String senderName);

    boolean isVibrateWhenSilent();

    void setVibrateWhenSilent(boolean vibrateWhenSilent);

    boolean isVibrateAlways();

    void setVibrateAlways(boolean vibrateAlways);

    void setDefault(boolean isDefault);

    void setSignature(String signature);

    boolean shouldUseSsl();

    void setUseSsl(boolean useSsl);

    boolean shouldUseTls();

    void setUseTls(boolean useTls);

    boolean shouldAcceptAllCertificates();

    void setAcceptAllCertificates(boolean acceptAllCertificates);

    String getServerPathPrefix();

    void setServerPathPrefix(String serverPathPrefix);

    boolean isAllowForwarding();

    void setAllowForwarding(boolean allowForwarding);

    String getSignature();

    String getSenderName();

    boolean isDefault();

    String getProtocolVersion();

    void setProtocolVersion(String protocolVersion);

    int getSyncInterval();

    void setSyncInterval(int syncInterval);
}
