/*
 * Immutable record linking a server-side account id to a native id, with user name, type, email
 * address, container and the row id it was stored under. Instances come from
 * EmailAccountMappingBuilder, because the constructor is package-private. There are two notions of
 * equality: equals compares the identifying fields and ignores the row id and container, while
 * strictEquals also requires the same row id.
 */
package net.quaritor.mobicontrol.email.common;

import net.quaritor.mobicontrol.container.Container;

/**
 * Represents mapping between native and mobicontrol ids
 */
public class EmailAccountMapping {
    /**
     * Row id in the mapping table; EmailAccountMappingStorage writes it as _id or deletes by it
     * only when it is positive.
     */
    private final long databaseId;
    private final String mobiControlId;
    private final String nativeId;
    private final String userName;
    private final EmailType accountType;
    private final String emailAddress;
    private final Container container;

    EmailAccountMapping(long databaseId, String mobiControlId, String nativeId, String userName, EmailType accountType, String emailAddress,
        Container container) {
        this.databaseId = databaseId;
        this.mobiControlId = mobiControlId;
        this.nativeId = nativeId;
        this.userName = userName;
        this.accountType = accountType;
        this.emailAddress = emailAddress;
        this.container = container;
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public String getMobiControlId() {
        return mobiControlId;
    }

    public String getNativeId() {
        return nativeId;
    }

    public String getUserName() {
        return userName;
    }

    public EmailType getAccountType() {
        return accountType;
    }

    public Container getContainer() {
        return container;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Same as equals plus a matching databaseId; the container is still not compared.
     */
    public boolean strictEquals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        EmailAccountMapping that = (EmailAccountMapping) o;

        if (!equals(that)) {
            return false;
        }

        return databaseId == that.databaseId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        EmailAccountMapping that = (EmailAccountMapping) o;


        // Compares accountType, mobiControlId, nativeId, userName and emailAddress with null-safe
        // checks, where two nulls count as equal.
        if (accountType != null ? !accountType.equals(that.accountType) : that.accountType != null) {
            return false;
        }
        if (mobiControlId != null ? !mobiControlId.equals(that.mobiControlId) : that.mobiControlId != null) {
            return false;
        }
        if (nativeId != null ? !nativeId.equals(that.nativeId) : that.nativeId != null) {
            return false;
        }
        if (userName != null ? !userName.equals(that.userName) : that.userName != null) {
            return false;
        }
        if (emailAddress != null ? !emailAddress.equals(that.emailAddress) : that.emailAddress != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal mappings with different row ids
        // or containers share a hash and collapse into one entry in a HashSet.
        int result = mobiControlId != null ? mobiControlId.hashCode() : 0;
        result = 31 * result + (nativeId != null ? nativeId.hashCode() : 0);
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + (accountType != null ? accountType.hashCode() : 0);
        result = 31 * result + (emailAddress != null ? emailAddress.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out userName, databaseId and container.
        return "EmailAccountIdMapping{" +
                "mobiControlId='" + mobiControlId + '\'' +
                ", nativeId='" + nativeId + '\'' +
                ", accountType='" + accountType + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                '}';
    }
}
