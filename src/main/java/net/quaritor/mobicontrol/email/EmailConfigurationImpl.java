/*
 * Mutable holder behind EmailConfiguration; the protocol and the container are derived from stored
 * fields on each read rather than kept themselves.
 */
package net.quaritor.mobicontrol.email;

import java.util.Locale;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.util.StringUtils;

public class EmailConfigurationImpl implements EmailConfiguration {
    private String id;

    protected EmailType type;

    private String containerId;

    /**
     * Stays 0 until setPayloadTypeId is called.
     */
    private int payloadTypeId;

    /**
     * Protected, so instances come from subclasses or from code in the same package.
     */
    protected EmailConfigurationImpl() {
    }

    @Override
    public void setType(final EmailType type) {
        this.type = type;
    }

    @Override
    public EmailType getType() {
        return type;
    }

    @Override
    public String getProtocol() {
        // The English locale keeps lower-casing independent of the device locale; the type must be
        // set first, or the call on null throws NullPointerException.
        return type.getDisplayName().toLowerCase(Locale.ENGLISH);
    }

    @Override
    public Container getContainer() {
        // A null or empty id maps to the device container, and any other id is resolved through
        // Container.fromId; for example, "" gives the device container.
        return StringUtils.isEmpty(containerId) ? Container.forDevice() : Container.fromId(containerId);
    }

    /**
     * Gets the container ID value, of the Container that the Email application is linked to
     *
     * @return The String container ID value, or null if no container is linked
     */
    public String getContainerId() {
        return containerId;
    }

    @Override
    public int getPayloadTypeId() {
        return payloadTypeId;
    }

    @Override
    public void setContainerId(final String containerId) {
        this.containerId = containerId;
    }

    @Override
    public void setPayloadTypeId(final int payloadTypeId) {
        this.payloadTypeId = payloadTypeId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(final String id) {
        this.id = id;
    }
}
