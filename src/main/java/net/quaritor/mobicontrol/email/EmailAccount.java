/*
 * Declares the account contract used by the email feature, extending PayloadIdSource with
 * accessors for type, container and id.
 */
package net.quaritor.mobicontrol.email;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.processor.PayloadIdSource;

public interface EmailAccount extends PayloadIdSource {

	/**
	 * Copies the payload type id unconditionally, but takes the source's payload id only when this
	 * account has none (null or empty), so an id already set is kept.
	 */
	default void setPayloadIdsFromSource(PayloadIdSource source) {
		setPayloadTypeId(source.getPayloadTypeId());
        if (getPayloadId() == null || getPayloadId().isEmpty()) {
            setPayloadId(source.getPayloadId());
        }
    }

    EmailType getType();

    String getProtocol();

    void setType(EmailType type);

    Container getContainer();

    void setContainerId(String containerId);

    String getId();

    void setId(String id);

    void setPayloadTypeId(int payloadTypeId);

    void setPayloadId(String payloadId);
}
