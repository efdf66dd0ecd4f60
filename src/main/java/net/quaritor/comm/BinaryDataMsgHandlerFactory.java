/*
 * Picks the handler strategy for an incoming binary data message by its subtype. The injected map
 * gives a strategy class for each CommBinaryDataSubType, and the Guice injector builds an instance
 * of that class on each create call.
 */
package net.quaritor.comm;

import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.Map;

public class BinaryDataMsgHandlerFactory {
    private final Injector injector;
    private final Map<CommBinaryDataSubType, Class<? extends BinaryDataMsgStrategy>> strategyMap;

    @Inject
    public BinaryDataMsgHandlerFactory(final Injector injector,
                                       final Map<CommBinaryDataSubType, Class<? extends BinaryDataMsgStrategy>> binaryDataMsgStrategyMap) {
        this.injector = injector;
        strategyMap = binaryDataMsgStrategyMap;
    }

    public BinaryDataMsgStrategy create(final CommBinaryDataMsg binaryDataMsg) {
        final Class<? extends BinaryDataMsgStrategy> binaryMsgHandlerClass = strategyMap.get(binaryDataMsg.getContextType());
        // Returns null when the subtype has no entry in the map, so a caller must check the result
        // before calling processMessage on it.
        return binaryMsgHandlerClass == null ? null : injector.getInstance(binaryMsgHandlerClass);
    }
}
