/*
 * Reads one custom data value from an INI file. The configuration supplies the file path, and
 * parameters SC and NM give the section and key. All three must be non-empty before any file
 * access, and the value is then looked up case-insensitively.
 */
package net.quaritor.mobicontrol.customdata;

import java.io.IOException;

import net.quaritor.mobicontrol.agent.IniFileSettingsReader;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Reads a custom data value from a section and key of an INI file.
 */
public class IniCustomDataReader implements CustomDataReader {
    static final String SECTION_NAME = "SC";
    static final String KEY_NAME = "NM";

    @Override
    public CustomData read(final CustomDataConfig customDataConfig) throws CustomDataReaderException {
        // Validation runs before the try, so its messages stay distinct; only I/O errors get the
        // "invalid path" message.
        validate(customDataConfig);
        try {
            final String data = readValue(customDataConfig.getPath(),
                    customDataConfig.getParameter(SECTION_NAME),
                    customDataConfig.getParameter(KEY_NAME));
            return new DefaultCustomData(customDataConfig.getName(), data);
        } catch (IOException e) {
            throw new CustomDataReaderException("Failed to read custom data value from invalid path: " + customDataConfig.getPath(), e);
        }
    }

    private static void validate(final CustomDataConfig customDataConfig) throws CustomDataReaderException {
        if (StringUtils.isEmpty(customDataConfig.getPath())) {
            throw new CustomDataReaderException("File path parameter for custom data INI is empty.");
        }
        if (StringUtils.isEmpty(customDataConfig.getParameter(SECTION_NAME))) {
            throw new CustomDataReaderException("Section name for INI file is empty.");
        }
        if (StringUtils.isEmpty(customDataConfig.getParameter(KEY_NAME))) {
            throw new CustomDataReaderException("Key name for INI file is empty.");
        }
    }

    private static String readValue(final String path, final String sectionName, final String keyName) throws IOException {
        // The section and key are combined through StorageKey.forSectionAndKey into one key string
        // before the case-insensitive lookup.
        final String value = IniFileSettingsReader.readIniFile(path)
                .getStringIgnoreCase(StorageKey.forSectionAndKey(sectionName, keyName).toKeyString());
        // A key absent from the file yields an empty string instead of null, so DefaultCustomData
        // never receives null from this reader.
        return value == null ? "" : value;
    }
}
