package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Iterator;
import java.util.Map;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;
import net.quaritor.mobicontrol.util.BuildInformation;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Personalized device name item. Used to obtain the <b>personalized</b> device name.<br>
 * <p>
 * The name is looked up as follows:
 * <ol>
 * <li> The global setting with the key "<Code>device_name</Code>" is read.</li>
 * <li> If that is <Code>null</Code>, empty or equal to the build model name, the system setting with the key
 * "<Code>device_name</Code>" is read and used if it is neither empty nor the build model name.</li>
 * <li> Otherwise the global setting value is used.</li>
 * </ol>
 */
@Singleton
public class PersonalizedDeviceName extends SnapshotItem implements SnapshotNameValuePair<String> {
    /**
     * The same key is read from both the global and the system settings.
     */
    public static final String DEVICE_NAME = "device_name";
	private static final Logger LOGGER = LoggerFactory.getLogger(PersonalizedDeviceName.class);
	private static final Map<String, String> REPLACEMENTS = ImmutableMap.of(";", "\u037e", "\"", "''");

	private final SecureSettingsManager settingsManager;
	private final BuildInformation buildInformation;

	@Inject
	public PersonalizedDeviceName(final SecureSettingsManager settingsManager, final BuildInformation buildInformation) {
		this.settingsManager = settingsManager;
		this.buildInformation = buildInformation;
	}

	/**
	 * True only for a non-empty name that differs from the model name; the match is exact and
	 * case-sensitive.
	 */
	private static boolean isNotModelName(final String name, final String modelName) {
		return !StringUtils.isEmpty(name) && !name.equals(modelName);
	}

	/**
	 * Get Personalized Device Name.
	 *
	 * @return Device Personalized Name
	 */
	public String getPersonalizedDeviceName(final SecureSettingsManager settingsManager) {
		final String modelName = buildInformation.getModel();
		String personalizedName = settingsManager.readGlobalSettingString(DEVICE_NAME);
		final boolean isNotModelName = isNotModelName(personalizedName, modelName);
		if (!isNotModelName) {
            final String systemName = settingsManager.readSystemSettingString(DEVICE_NAME);
			if (isNotModelName(systemName, modelName)) {
				return systemName;
			}
		}
		// Falls back to the global value even when it is empty or equals the model name, so the
		// result may be null.
		return personalizedName;
	}

	@Override
	public void add(final KeyValueString kvs) {
		final Optional<String> deviceName = this.getValue();
		if (deviceName.isPresent()) {
			String name = deviceName.get();
            LOGGER.debug("device name : \"{}\"", name);
            // Blank names are not written. Masking applies only to the key-value form; getValue
            // and the JSON snapshot return the name unchanged.
            if (StringUtils.isNotBlank(name)) {
				name = optionallyMaskSpecialCharacters(name);
				kvs.addString(getName(), name);
			}
		}
	}

	/**
	 * Replaces characters in the device name that can cause snapshot deserialization issues: semicolons are replaced
	 * with the Unicode character '\u037e' and double quotes with two single quotes.
	 *
	 * @param deviceName
	 * 		the original device name before any processing.
	 *
	 * @return the processed device name.
	 */
	private String optionallyMaskSpecialCharacters(final String deviceName) {
		String processedName = deviceName;
		for (Map.Entry<String, String> replacement : REPLACEMENTS.entrySet()) {
			processedName = processedName.replace(replacement.getKey(), replacement.getValue());
		}
		if (!processedName.equals(deviceName)) {
            LOGGER.debug("The device name has characters in it that can cause snapshot deserialization issues! " +
                    "These characters were removed. Raw name: \"{}\"; sanitized name: \"{}\"", deviceName, processedName);
		}

		return processedName;
	}

	@Override
	public String getName() {
		return "PersonalizedDeviceName";
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}

	@Override
	public Optional<String> getValue() {
		return Optional.fromNullable(getPersonalizedDeviceName(settingsManager));
	}
}
