package net.quaritor.comm.communication;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Provides access to the values related to the wake lock setting.</p>
 */
public class ProcessJobsStateStorage {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessJobsStateStorage.class);
    private static final StorageKey KEY = StorageKey.forSectionAndKey("Comm", "ProcessJobsState");
    private static final String DEFAULT_VALUE = ProcessJobsState.FINISHED.getValue();

    private final SettingsStorage storage;

    @Inject
    public ProcessJobsStateStorage(SettingsStorage storage) {
        this.storage = storage;
    }

    /**
     * <p>Saves incoming state to storage.</p>
     *
     * @param state ProcessJobsState state of process jobs
     */
    protected void saveState(final ProcessJobsState state) {
        // Null is logged and ignored, and the value already stored stays in place.
        if (state == null) {
            LOGGER.error("tried to set ProcessJobsState to null!");
            return;
        }
        storage.setValue(KEY, StorageValue.fromString(state.getValue()));
    }

    /**
     * <p>Retrieves previous state from storage.</p>
     *
     * @return ProcessJobsState current state
     */
    protected Optional<ProcessJobsState> getLastSavedState() {
        Optional<String> string = storage.getValue(KEY).getString();
        // A missing value falls back to "FINISHED", so a device that never ran "begin" reads as
        // finished.
        string = string.or(Optional.of(DEFAULT_VALUE));

        LOGGER.debug("- got {} from storage", string.get());

        // Stored text that matches no state gives absent.
        return ProcessJobsState.of(string.get());
    }
}
