/*
 * Lists the MDM provisioning stages, each pairing a stored integer code with a readable
 * description, and turns a stored code back into its stage. The codes, not declaration order or
 * ordinal, are what get persisted and compared.
 */
package net.quaritor.mobicontrol.androidwork;

import com.google.common.base.Optional;

public enum AfwProvisionStage {
    FAILED_PROVISION(-1, "MDM provision failed"),
    NOT_PROVISION(0, "MDM not provisioned"),
    IN_PROGRESS_PROVISION(2, "MDM provision in progress"),
    /**
     * Declared after IN_PROGRESS_PROVISION yet coded 1, so code order differs from declaration
     * order.
     */
    COMPLETED_PROVISION(1, "MDM provisioned"),
    OUTSIDE_PROVISION(3, "MDM provisioned, original App");

    private final int stage;
    private final String description;

    AfwProvisionStage(final int stage, final String description) {
        this.stage = stage;
        this.description = description;
    }

    public int getStage() {
        return stage;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Scans every constant for a matching code; an unknown value such as 5 yields
     * Optional.absent() instead of throwing.
     */
    public static Optional<AfwProvisionStage> fromInt(final int provisionStage) {
        for (final AfwProvisionStage candidate : values()) {
            if (candidate.getStage() == provisionStage) {
                return Optional.of(candidate);
            }
        }

        return Optional.absent();
    }
}
