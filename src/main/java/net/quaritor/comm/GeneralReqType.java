/*
 * Maps general request kinds to fixed integer codes and back; a code matching no constant, such as
 * 9, resolves to UNKNOWN rather than null.
 */
package net.quaritor.comm;

import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

public enum GeneralReqType {
    UNKNOWN(0),
    GET_ROOT_CERTIFICATE_LIST(1),
    GET_ROOT_CERTIFICATE(2),
    ATTESTATION(3);

    private final int value;

    GeneralReqType(final int value) {
        this.value = value;
    }

    public int asInteger() {
        return value;
    }

    public static GeneralReqType fromInteger(final int value) {
        // Scans values() in declaration order and returns the first constant whose code equals
        // value.
        return FIterable.of(GeneralReqType.values()).findFirst(matchAsInteger(value)).or(UNKNOWN);
    }

    private static Predicate<GeneralReqType> matchAsInteger(final int value) {
        return new Predicate<GeneralReqType>() {
            @Override
            public Boolean f(final GeneralReqType parameter) {
                return parameter.asInteger() == value;
            }
        };
    }
}
