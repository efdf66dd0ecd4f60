/*
 * Holds the state shared by email account kinds: type, container id, payload type id, payload id
 * and id. The setters store these as given and the getters read them back unchanged, while the
 * protocol and the container are worked out again on each call.
 */
package net.quaritor.mobicontrol.email;

import java.util.Locale;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.util.StringUtils;

public class BaseEmailAccount implements EmailAccount {
    protected EmailType type;
    private String containerId;
    private int payloadTypeId;
    private String payloadId;
    private String id;

    protected BaseEmailAccount() {
    }

    @Override
    public void setType(EmailType type) {
        this.type = type;
    }

    @Override
    public EmailType getType() {
        return type;
    }

    @Override
    public String getProtocol() {
        // Lowercases the type's display name with a fixed English locale, so the result does not
        // vary with the device locale: IMAP gives "imap" and POP gives "pop3". The type must be
        // set first.
        return type.getDisplayName().toLowerCase(Locale.ENGLISH);
    }

    @Override
    public Container getContainer() {
        // A null or empty container id means the device container; any other value is resolved
        // through Container.fromId.
        if (StringUtils.isEmpty(containerId)) {
            return Container.forDevice();
        }

        return Container.fromId(containerId);
    }

    public String getContainerId() {
        return containerId;
    }

    @Override
    public int getPayloadTypeId() {
        return payloadTypeId;
    }

    @Override
    public String getPayloadId() {
        return payloadId;
    }

    @Override
    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    @Override
    public void setPayloadTypeId(int payloadTypeId) {
        this.payloadTypeId = payloadTypeId;
    }

    @Override
    public void setPayloadId(String payloadId) {
        this.payloadId = payloadId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
