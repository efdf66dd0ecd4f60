/*
 * Turns INI text into a KeyValueString. readIniFile detects the file's encoding, opens the file
 * and passes the stream to createKeyStringFromIniFile. That method reads line by line and
 * remembers the latest section label. For each key=value line under a non-empty section, it stores
 * the value under a key built by StorageKey from the section and key. Lines before the first
 * section, blank lines and lines starting with ';' add nothing.
 */
package net.quaritor.mobicontrol.agent;

import com.google.common.base.Optional;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.AbstractMap;
import java.util.Map;
import java.util.StringTokenizer;

import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.IOUtils;
import net.quaritor.mobicontrol.util.KeyValueString;

public final class IniFileSettingsReader {
    private static final int READ_BUFFER_SIZE = 8 * 1024;

    static final String MC_SETUP_EXTENSION = ".ini";

    private IniFileSettingsReader() {
    }

    /**
     * Reads mcSetup.ini file
     *
     * @param fileName mcSetup.ini file name
     * @return Returns mcSetup.ini file from external storage
     * @throws IOException if the file can not be read
     */
    public static KeyValueString readIniFile(final String fileName) throws IOException {
        // The encoding is detected from the file by name before the stream below opens it, so the
        // file is read twice.
        final String encoding = FileUtils.determineFileEncoding(fileName);

        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(fileName))) {
            return createKeyStringFromIniFile(encoding, inputStream);
        }
    }

    static KeyValueString createKeyStringFromIniFile(final String encoding, final InputStream inputStream) throws IOException {
        KeyValueString keyValueString = new KeyValueString();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, encoding), READ_BUFFER_SIZE);

        try {
            String token;
            String sectionLabel = null;

            // Stops when readLine returns null at the end of the input.
            for (token = reader.readLine(); Optional.fromNullable(token).isPresent(); token = reader.readLine()) {
                token = token.trim();

                // sometimes lines start like ";[...]"
                if (token.length() > 1 && token.charAt(1) == '[') {
                    // Drops the first character whenever the second is '[', so ';[Main]' becomes
                    // '[Main]' and is then read as a section header.
                    token = token.substring(1);
                }

                // skip blank lines and lines that start with a semicolon
                if ((token.length() > 0) && (token.charAt(0) != ';')) {
                    if (isSectionLabel(token)) {
                        // Strips the brackets, so '[Main]' gives 'Main'. '[]' gives an empty
                        // label, and lines are then skipped until the next non-empty section.
                        sectionLabel = token.substring(1, token.length() - 1);
                    } else if (sectionLabel != null && sectionLabel.length() != 0) {
                        // if we have a section label, put tokens in the result
                        Map.Entry<String, String> entry = parseKeyValuePair(token, sectionLabel);
                        keyValueString.addString(entry.getKey(), entry.getValue());
                    }
                }
            }
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(inputStream);
        }
        return keyValueString;
    }

    private static boolean isSectionLabel(CharSequence sequence) {
        return sequence.charAt(0) == '[' && sequence.charAt(sequence.length() - 1) == ']';
    }

    private static Map.Entry<String, String> parseKeyValuePair(String token, String sectionLabel) {
        // Each '=' separates tokens and empty tokens are skipped. So 'Port = 5494' yields key
        // 'Port' and value '5494', 'a=b=c' keeps only 'b', and a line with no second token, such
        // as 'flag' or '=x', returns a null key and value.
        StringTokenizer stringTokenizer = new StringTokenizer(token, "=");
        String key = null;
        String value = null;
        if (stringTokenizer.hasMoreTokens()) {
            String rawKey = stringTokenizer.nextToken().trim();
            if (stringTokenizer.hasMoreTokens()) {
                value = stringTokenizer.nextToken().trim();
                StorageKey storageKey = StorageKey.forSectionAndKey(sectionLabel, rawKey);
                key = storageKey.toKeyString();
            }
        }

        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }
}
