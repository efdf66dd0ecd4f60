/*
 * Creates new DefaultExchangeAccount instances, either blank or with only address and server set;
 * the two-argument form builds on the blank one, so both return fresh objects.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

/**
 * Makes plain {@link DefaultExchangeAccount}s.
 */
public class DefaultExchangeAccountFactory implements ExchangeAccountFactory {

    @Override
    public ExchangeAccount create(final String emailAddress, final String server) {
        final ExchangeAccount account = create();
        account.setEmailAddress(emailAddress);
        account.setServer(server);
        return account;
    }

    @Override
    public ExchangeAccount create() {
        return new DefaultExchangeAccount();
    }
}
