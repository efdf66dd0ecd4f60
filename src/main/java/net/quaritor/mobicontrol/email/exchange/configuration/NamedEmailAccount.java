/*
 * Read-only view of an account's id, display name and email address.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

public interface NamedEmailAccount {

    String getId();

    CharSequence getDisplayName();

    String getEmailAddress();
}
