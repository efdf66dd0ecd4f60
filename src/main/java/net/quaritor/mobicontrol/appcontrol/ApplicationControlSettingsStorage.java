/*
 * Reads and writes per-container application control settings in the PRCList section, with the
 * container id added as a suffix. The mode is kept under the Mode key with the same container
 * suffix. getContainerSettings combines indexed package, permission and signature lists with the
 * mode into an ApplicationList. writeSettings stores every pair of an incoming key-value string
 * into the container's section. cleanupSettings removes a container's mode key and section when
 * the modes allow it.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.settings.BasePayloadStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.ApplicationInfoAccessor;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class for application control settings storage
 *
 */
public class ApplicationControlSettingsStorage extends BasePayloadStorage {
    /**
     * Key in an incoming key-value string that names the target container. When it is absent,
     * writeSettings targets the device container.
     */
    public static final String CONTAINER_ID = "ContainerId";
    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationControlSettingsStorage.class);

    static final String SECTION_PRC = "PRCList";
    static final StorageKey KEY_MODE = StorageKey.forSectionAndKey(SECTION_PRC, "Mode");
    static final String KEY_PRC_PACKAGES_HEAD = "PRC";
    static final String KEY_PRC_PERMISSION_HEAD = "PRCPerm";
    static final String KEY_PRC_SIGNATURE_HEAD = "PRCSign";

    private final ApplicationInfoAccessor applicationInfoAccessor;

    @Inject
    public ApplicationControlSettingsStorage(SettingsStorage storage, ApplicationInfoAccessor applicationInfoAccessor) {
        super(SECTION_PRC, storage);
        this.applicationInfoAccessor = applicationInfoAccessor;
    }

    public ApplicationList getContainerSettings(final Container container) {
        LOGGER.debug("- begin - container: {}", container);

        // All three lists live under this container-suffixed section and are read with keys built
        // from a list head plus an index counted from 0.
        String key = StorageKey.forSection(SECTION_PRC).withSuffix(container.getId()).toKeyString();
        List<String> packages = readStringList(key, KEY_PRC_PACKAGES_HEAD);
        // agent should not hold it's own package name in the PRC
        packages.remove(applicationInfoAccessor.getPackageName());
        List<String> permissions = readStringList(key, KEY_PRC_PERMISSION_HEAD);
        List<String> signatures = readStringList(key, KEY_PRC_SIGNATURE_HEAD);
        Optional<ProgramControlMode> mode = getMode(container);

        // Requires a stored or default mode that ProgramControlMode.fromInt recognises, because
        // the Optional is unwrapped here without a presence check.
        return ApplicationList.of(container, mode.get(), packages, permissions, signatures);
    }

    /**
     * Reads from index 0 upward and stops at the first missing index, so a gap hides later items.
     * For example, values at indexes 0, 1 and 3 yield two strings. The loop has no other bound.
     */
    private List<String> readStringList(final String section, final String keyHead) {
        List<String> result = new ArrayList<>();
        for (int i = 0;; i++) {
            StorageKey key = StorageKey.forSectionKeyIndex(section, keyHead, i);
            Optional<String> str = storage.getValue(key).getString();
            if (!str.isPresent()) {
                break;
            }
            result.add(str.get());
        }
        return result;
    }

    public Optional<ProgramControlMode> getMode(final Container container) {
        LOGGER.debug("- begin - container: {}", container);
        StorageKey key = KEY_MODE.withSuffix(container.getId());
        Optional<Integer> value = storage.getValue(key).getInteger();
        // A missing stored value is treated as 0 before conversion. fromInt decides whether that
        // maps to a mode or to absent.
        Optional<ProgramControlMode> programControlMode = ProgramControlMode.fromInt(value.or(0));
        LOGGER.debug("- end - programControlMode: {}", programControlMode);
        return programControlMode;
    }

    public void cleanupSettings(final ApplicationList applicationList) {
        Optional<ProgramControlMode> currentMode = getMode(applicationList.getContainer());
        // Settings are removed when no recognised mode is stored or when the list's mode matches
        // the stored one. A list whose mode differs from the stored mode leaves the mode and
        // section in place.
        boolean shouldCleanupSettings = !currentMode.isPresent() || applicationList.isSameMode(currentMode.get());
        LOGGER.info("shouldCleanupSettings={}", shouldCleanupSettings);
        if (shouldCleanupSettings) {
            String containerId = applicationList.getContainer().getId();
            storage.deleteKey(KEY_MODE.withSuffix(containerId));
            storage.deleteSection(StorageKey.forSection(SECTION_PRC).withSuffix(containerId).toKeyString());
            LOGGER.warn("PRC section deleted!");
        } else {
            LOGGER.warn(">>>>> PRC section preserved (not cleaned)!");
        }
    }

    public void writeSettings(final KeyValueString keyValueString) {
        String containerIdStr = keyValueString.getString(CONTAINER_ID);
        // A missing ContainerId sends the whole write to the device container.
        Container container = containerIdStr == null ? Container.forDevice() : Container.fromId(containerIdStr);

        Set<Map.Entry<String, Object>> entrySet = keyValueString.getHashtable().entrySet();
        // Every entry is written, including the ContainerId entry itself, and each value is stored
        // through toString(). Keys already stored but absent from the input are not deleted, so
        // the input is merged into the section rather than replacing it.
        for (Map.Entry<String, Object> entry : entrySet) {
            String key = entry.getKey();
            Object value = entry.getValue();

            StorageKey storageKey = StorageKey.forSectionAndKey(StorageKey.forSection(SECTION_PRC).withSuffix(container.getId()).toKeyString(), key);
            storage.setValue(storageKey, StorageValue.fromString(value.toString()));
        }
    }
}
