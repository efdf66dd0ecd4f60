package net.quaritor.ssl;

/**
 * How a TLS peer's certificate chain is judged.
 */
public enum TrustManagerStrategy {
    /** Trusts the deployment server's stores (the agent's root certificates); the user may accept a failing one. */
    UNIFIED,
    /** Trusts the app catalogue's stores; the user may accept a failing one. */
    APP_CATALOG,
    /** Trusts every chain. */
    PERMISSIVE,
    /** Trusts every chain, and tells the server when one would not have been trusted. */
    PERMISSIVE_WITH_NOTIFY_MESSAGE
}
