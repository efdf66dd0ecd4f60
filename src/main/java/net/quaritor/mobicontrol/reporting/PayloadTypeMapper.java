/*
 * Maps each PayloadType to a numeric id and to a command string, using two maps supplied through
 * Guice injection. Both lookups log a warning and return a fixed fallback for a type that has no
 * entry, so callers always get a value.
 */
package net.quaritor.mobicontrol.reporting;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayloadTypeMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(PayloadTypeMapper.class);

    /**
     * Read-only wrappers around the injected maps, so this class and its callers cannot add or
     * remove entries through them.
     */
    private final Map<PayloadType, Integer> payloadTypeIds;
    private final Map<PayloadType, String> payloadTypeCommands;

    @Inject
    public PayloadTypeMapper(final Map<PayloadType, Integer> payloadTypeIdsMap,
                             final Map<PayloadType, String> payloadTypeNamesMap) {
        payloadTypeIds = Collections.unmodifiableMap(payloadTypeIdsMap);
        payloadTypeCommands = Collections.unmodifiableMap(payloadTypeNamesMap);
    }

    /**
     * A type with no entry yields 0 after a warning, so 0 works as the unknown id.
     */
    public int getTypeId(final PayloadType type) {
        if (payloadTypeIds.containsKey(type)) {
            return payloadTypeIds.get(type);
        }
        LOGGER.warn("Unknown Payload type: {}", type);
        return 0;
    }

    /**
     * A type with no entry yields an empty string after a warning, not null.
     */
    public String getTypeCommand(final PayloadType type) {
        if (payloadTypeCommands.containsKey(type)) {
            return payloadTypeCommands.get(type);
        }
        LOGGER.warn("Unknown Payload type: {}", type);
        return "";
    }
}
