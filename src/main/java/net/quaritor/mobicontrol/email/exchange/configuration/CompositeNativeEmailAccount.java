/*
 * Immutable pair of a native account id and a container, built through create, that serves as a
 * value key: equality and hash code use both fields, so two instances match only when both ids and
 * both containers are equal.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import net.quaritor.mobicontrol.container.Container;

/**
 * Id for email account. Consists of container and native id.
 */
public final class CompositeNativeEmailAccount {
    private final String nativeId;
    private final Container container;

    private CompositeNativeEmailAccount(String nativeId, Container container) {
        this.nativeId = nativeId;
        this.container = container;
    }

    public static CompositeNativeEmailAccount create(String nativeId, Container container) {
        return new CompositeNativeEmailAccount(nativeId, container);
    }

    public String getNativeId() {
        return nativeId;
    }

    public Container getContainer() {
        return container;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CompositeNativeEmailAccount that = (CompositeNativeEmailAccount) o;

        // The container may be null and two null containers count as equal; nativeId is
        // dereferenced without a check here and in hashCode, so it must not be null.
        if (container != null ? !container.equals(that.container) : that.container != null) {
            return false;
        }
        if (!nativeId.equals(that.nativeId)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = nativeId.hashCode();
        result = 31 * result + (container != null ? container.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CompositeAccountId{"
                + "nativeId='" + nativeId + '\''
                + ", container='" + container + '\''
                + '}';
    }
}
