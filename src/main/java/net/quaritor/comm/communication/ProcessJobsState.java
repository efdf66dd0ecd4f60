package net.quaritor.comm.communication;

import com.google.common.base.Optional;

/**
 * <p>Represents CPU wake lock states.</p>
 */
public enum ProcessJobsState {
    /**
     * These strings are what ProcessJobsStateStorage writes and reads back. Changing one makes
     * states saved under the old text no longer match.
     */
    STARTED("STARTED"),
    FINISHED("FINISHED");

    private final String value;

    ProcessJobsState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * <p>Determine {@link ProcessJobsState} object that is represent a given string representation of state.</p>
     *
     * @param stateString string representation of state
     * @return state that is equal to the given string
     */
    public static Optional<ProcessJobsState> of(final String stateString) {
        // This is an exact, case-sensitive match. Null or unknown text gives absent instead of
        // throwing.
        for (ProcessJobsState processJobsState : values()) {
            if (processJobsState.getValue().equals(stateString)) {
                return Optional.of(processJobsState);
            }
        }
        return Optional.absent();
    }
}
