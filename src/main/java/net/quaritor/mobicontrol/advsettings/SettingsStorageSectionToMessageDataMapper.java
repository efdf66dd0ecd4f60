/*
 * Converts between a settings storage section and message bus data in both directions; it carries
 * the logging section from one agent to the other. Reading keeps only values that have a string
 * form. Writing picks a StorageValue factory from the value's exact runtime class, falls back to
 * the serializable form for other types, and uses an empty value for null.
 */
package net.quaritor.mobicontrol.advsettings;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageValue;

public final class SettingsStorageSectionToMessageDataMapper {

    /**
     * Looked up by exact class, so a subclass of a listed type finds no entry and takes the
     * serializable path.
     */
    private static final Map<Class, StorageValueTransformer> MESSAGE_DATA_TO_STORAGE_VALUE_TRANSFORMER_MAP = new HashMap<>();

    static {
        MESSAGE_DATA_TO_STORAGE_VALUE_TRANSFORMER_MAP.put(String.class, (StorageValueTransformer<String>) StorageValue::fromString);
        MESSAGE_DATA_TO_STORAGE_VALUE_TRANSFORMER_MAP.put(Date.class, (StorageValueTransformer<Date>) StorageValue::fromDate);
        MESSAGE_DATA_TO_STORAGE_VALUE_TRANSFORMER_MAP.put(Boolean.class, (StorageValueTransformer<Boolean>) StorageValue::fromBoolean);
        MESSAGE_DATA_TO_STORAGE_VALUE_TRANSFORMER_MAP.put(Integer.class, (StorageValueTransformer<Integer>) StorageValue::fromInt);
        MESSAGE_DATA_TO_STORAGE_VALUE_TRANSFORMER_MAP.put(Long.class, (StorageValueTransformer<Long>) StorageValue::fromLong);
    }

    private SettingsStorageSectionToMessageDataMapper() {
    }

    /**
     * Example: a section with LogEnabled holding a string form yields message data with LogEnabled
     * as that string. A key whose value has no string form is left out of the message entirely.
     */
    public static MessageData retrieveSettingStorageDataAsMessageData(final SettingsStorageSection settingsStorageSection) {
        MessageData messageData = new MessageData();
        for (String key : settingsStorageSection.keySet()) {
            if ( settingsStorageSection.get(key).getString().isPresent() ) {
                messageData.putString(key, settingsStorageSection.get(key).getString().get());
            }
        }
        return messageData;
    }

    public static void saveMessageDataAsSettingStorageData(SettingsStorageSection logSettingsSection, MessageData extraData) {
        for (Map.Entry<String, Object> entry : extraData.entrySet()) {
            String key = entry.getKey();
            Object value = extraData.get(key);
            // A null value is stored as an empty StorageValue; the key is still written, not
            // removed.
            if (Objects.isNull(value)) {
                logSettingsSection.put(key, StorageValue.empty());
            } else if (Objects.isNull(MESSAGE_DATA_TO_STORAGE_VALUE_TRANSFORMER_MAP.get(value.getClass()))) {
                logSettingsSection.put(key, StorageValue.fromStorageValueSerializable(value));
            } else {
                // Example: an Integer 819200 is stored through StorageValue.fromInt, while the
                // Long 819200L would go through fromLong.
                logSettingsSection.put(key, MESSAGE_DATA_TO_STORAGE_VALUE_TRANSFORMER_MAP.get(value.getClass()).transform(value));
            }
        }
    }

    /**
     * A single-method interface, so each StorageValue factory can sit in the map as a method
     * reference. The map's raw type is what lets transform be called with a plain Object.
     */
    private interface StorageValueTransformer<T> {

        StorageValue transform(T value);

    }

}
