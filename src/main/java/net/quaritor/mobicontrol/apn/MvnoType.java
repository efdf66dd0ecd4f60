/*
 * Pairs each MVNO type with the integer code kept in storage and the string form set on
 * ApnSettings. fromEnumCode maps a code back and turns any unknown code into NONE, whose string is
 * empty.
 */
package net.quaritor.mobicontrol.apn;

/**
 * Mvno type definitions.
 */
public enum MvnoType {
    NONE (0, ""),
    SPN(1, "spn"),
    IMSI(2, "imsi"),
    GID(3, "gid");

    private final String mvnoTypeValue;
    private final int code;

    MvnoType(final int code, final String mvnoType) {
        this.code = code;
        this.mvnoTypeValue = mvnoType;
    }

    public static MvnoType fromEnumCode(final int enumCode) {
        for (MvnoType mvnoType : values()) {
            if (mvnoType.code == enumCode) {
                return mvnoType;
            }
        }
        return NONE;
    }

    public String getMvnoType() {
        return mvnoTypeValue;
    }

    public int getCode() {
        return code;
    }

}
