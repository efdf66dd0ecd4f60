package net.quaritor.mobicontrol.shield.activation;

import com.google.common.base.Optional;

/**
 * The stored state of a services licence, as its number in the "Shield" section.
 */
public enum LicenseState {
    NOT_ACTIVATED(0),
    ACTIVATED(1),
    EXPIRED(2);

    private final int value;

    LicenseState(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static Optional<LicenseState> of(final int value) {
        for (final LicenseState state : values()) {
            if (state.value == value) {
                return Optional.of(state);
            }
        }
        return Optional.absent();
    }
}
