/*
 * Contract for a mutable email account configuration: its type and the protocol derived from it,
 * the linked container, a payload type id and an identifier.
 */
package net.quaritor.mobicontrol.email;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.email.common.EmailType;

public interface EmailConfiguration {

    EmailType getType();

    void setType(EmailType type);

    String getProtocol();

    Container getContainer();

    void setContainerId(String containerId);

    int getPayloadTypeId();

    void setPayloadTypeId(int payloadTypeId);

    String getId();

    void setId(String id);
}
