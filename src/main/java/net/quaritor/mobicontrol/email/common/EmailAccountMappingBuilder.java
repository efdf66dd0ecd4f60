/*
 * Mutable builder for EmailAccountMapping: each with-method sets one field and returns the same
 * builder for chaining, and build hands the current values to the package-private constructor.
 * Fields never set stay at zero or null.
 */
package net.quaritor.mobicontrol.email.common;

import net.quaritor.mobicontrol.container.Container;

public final class EmailAccountMappingBuilder {
    private long databaseId;
    private String mobiControlId;
    private String nativeId;
    private String userName;
    private EmailType accountType;
    private String emailAddress;
    private Container container;

    /**
     * Copies every field of an existing mapping so callers can then override a few, as the storage
     * class does to attach a new row id.
     */
    public EmailAccountMappingBuilder from(EmailAccountMapping original) {
        return withDatabaseId(original.getDatabaseId())
                .withMobiControlId(original.getMobiControlId())
                .withNativeId(original.getNativeId())
                .withUserName(original.getUserName())
                .withAccountType(original.getAccountType())
                .withEmailAddress(original.getEmailAddress())
                .withContainer(original.getContainer());
    }

    public EmailAccountMappingBuilder withDatabaseId(long databaseId) {
        this.databaseId = databaseId;

        return this;
    }

    public EmailAccountMappingBuilder withMobiControlId(String mobiControlId) {
        this.mobiControlId = mobiControlId;

        return this;
    }

    public EmailAccountMappingBuilder withNativeId(String nativeId) {
        this.nativeId = nativeId;

        return this;
    }

    public EmailAccountMappingBuilder withUserName(String userName) {
        this.userName = userName;

        return this;
    }

    public EmailAccountMappingBuilder withAccountType(EmailType accountType) {
        this.accountType = accountType;

        return this;
    }

    public EmailAccountMappingBuilder withEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;

        return this;
    }

    public EmailAccountMappingBuilder withContainer(Container container) {
        this.container = container;

        return this;
    }

    /**
     * Can be called repeatedly; each call makes a new mapping from the current field values, and
     * later with-calls do not affect mappings already built.
     */
    public EmailAccountMapping build() {
        return new EmailAccountMapping(databaseId, mobiControlId, nativeId, userName, accountType, emailAddress, container);
    }
}
