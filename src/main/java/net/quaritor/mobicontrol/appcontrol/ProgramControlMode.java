package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Optional;

/**
 * How a container's application list is used: not at all, as the apps that may not run, or as the only apps that may.
 */
public enum ProgramControlMode {
    NONE(0),
    BLACKLIST(1),
    WHITELIST(2);

    private final int value;

    ProgramControlMode(final int value) {
        this.value = value;
    }

    public static Optional<ProgramControlMode> fromInt(final int value) {
        for (final ProgramControlMode mode : values()) {
            if (mode.value == value) {
                return Optional.of(mode);
            }
        }
        return Optional.absent();
    }
}
