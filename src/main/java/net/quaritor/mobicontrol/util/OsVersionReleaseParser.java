package net.quaritor.mobicontrol.util;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pulls integer components out of dotted version strings, never throwing for bad content.
 */
final class OsVersionReleaseParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(OsVersionReleaseParser.class);
    private static final Pattern DIGITS = Pattern.compile("^[\\d]+");

    // Prevents object creation
    private OsVersionReleaseParser() {
        // Throws so that even reflective instantiation fails.
        throw new UnsupportedOperationException("private constructor");
    }

    /**
     * Returns given part of the version as an {@code int} value.
     * <p/>
     * Returns 0 if string is not a correct version string or given part number is incorrect.
     *
     * @param version version string
     * @param partNumber part number: counting from 1 string before first dot --> first
     * @return given part as an integer
     */
    static int getIntVersion(final String version, final int partNumber) {
        // partNumber is 1-based: "4.4.2" with part 2 gives 4.
        final List<String> longVersionParts = StringUtils.split(version, "\\.");
        if (longVersionParts.size() >= partNumber) {
            final String part = longVersionParts.get(partNumber - 1);
            try {
                // An empty part falls through to the prefix match, finds no digits and yields 0.
                if (StringUtils.isDigitsOnly(part)  && ! StringUtils.isEmpty(part)) {
                    // pure integer value, simply parse it as an int
                    return Integer.parseInt(part);
                } else {
                    // Only leading digits count: "1r2" gives 1, "r2" gives 0.
                    final Matcher matcher = DIGITS.matcher(part);
                    if (matcher.find()) {
                        // start of this string is a number
                        return Integer.parseInt(matcher.group());
                    }
                }
            } catch (final NumberFormatException exception) {
                // Reached when the digits overflow int, e.g. "99999999999"; the result is then 0.
                LOGGER.error("failed to parse '{}' part of '{}' as an integer; assuming 0 value", part, version, exception);
            }
        }
        return 0;
    }
}
