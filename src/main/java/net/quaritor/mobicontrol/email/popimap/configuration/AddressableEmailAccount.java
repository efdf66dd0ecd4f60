/*
 * Describes an email account that can be identified by an id and an address.
 */
package net.quaritor.mobicontrol.email.popimap.configuration;

public interface AddressableEmailAccount {

    String getId();

    String getAddress();
}
