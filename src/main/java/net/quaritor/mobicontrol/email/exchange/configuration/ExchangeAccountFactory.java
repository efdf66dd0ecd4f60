package net.quaritor.mobicontrol.email.exchange.configuration;

/**
 * Creates new Exchange accounts.
 */
public interface ExchangeAccountFactory {

    /**
     * Creates a new account based on pre-filled email address and server.
     *
     * @param emailAddress the email address
     * @param server the server
     * @return a generated account
     */
    ExchangeAccount create(String emailAddress, String server);

    /**
     * Creates a new account.
     *
     * @return a generated account
     */
    ExchangeAccount create();
}
