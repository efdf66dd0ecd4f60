/*
 * Turns a custom data name and its raw URI string from settings storage into a CustomDataConfig.
 * parse escapes a few characters so java.net.URI accepts the string, takes the scheme, builds the
 * path from host plus path, and splits the query (with any fragment reattached) into name/value
 * pairs. A URI syntax error or a missing query becomes a CustomDataParserException.
 */
package net.quaritor.mobicontrol.customdata;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public final class CustomDataConfigParser {

    private static final String NAME_VALUE_SEPARATOR = "=";
    private static final String PARAMETER_SEPARATOR = "[&]";

    private CustomDataConfigParser() {}

    /**
     * Parses the URI and creates a {@link CustomDataConfig} object.
     *
     * @param name the custom data name (key)
     * @param rawUri an URI value from settings storage (not encoded yet, raw value)
     * @return the custom data config
     * @throws CustomDataParserException thrown on URI parsing error
     */
    public static CustomDataConfig parse(final String name, final String rawUri)
            throws CustomDataParserException {

        try {
            final URI customDataUri = new URI(encoder(rawUri));

            final String scheme = customDataUri.getScheme();
            final String path = '/' + customDataUri.getHost() + customDataUri.getPath();
            final Map<String, String> parameters = parse(getQuery(customDataUri));

            return new CustomDataConfig(name, scheme, path, parameters);

        } catch (final URISyntaxException e) {
            throw new CustomDataParserException("Unable to parse custom data URI " + rawUri, e);
        }
    }

    private static String encoder(final String rawUri) {
        return rawUri
                .replace("///", "//")
                .replace(" ", "%20")
                .replace("<", "%3C")
                .replace(">", "%3E")
                .replace("|", "%7C");
    }

    private static Map<String, String> parse(final String query) throws CustomDataParserException {
        if (query == null) {
            throw new CustomDataParserException("Query can not be null!!");
        }

        Map<String, String> nameValue = new HashMap<>();
        // Pairs are split on '&'; a repeated name keeps its last value, so "a=1&a=2" gives a=2.
        for (String pair : query.split(PARAMETER_SEPARATOR)) {
            nameValue.put(getName(pair), getValue(pair));
        }
        return nameValue;
    }

    private static String getName(final String pair) {
        final int offset = pair.indexOf(NAME_VALUE_SEPARATOR);
        // offset > 0 demands a non-empty name: "=x" and "flag" both yield the empty name and empty
        // value, and only the first '=' splits, so "k=a=b" gives k -> "a=b".
        if (offset > 0) {
            return pair.substring(0, offset);
        }
        return "";
    }

    private static String getValue(final String pair) {
        final int offset = pair.indexOf(NAME_VALUE_SEPARATOR);
        if (offset > 0) {
            return pair.substring(offset + 1, pair.length());
        }
        return "";
    }

    private static String getQuery(final URI customDataUri) {
        // getQuery returns the decoded form, so a space escaped as %20 by the encoder comes back
        // as a space in parameter values.
        String query = customDataUri.getQuery();
        String fragment = customDataUri.getFragment();
        if (fragment == null) {
            return query;
        }
        // The fragment is appended to the query text, so "?k=a#b" yields k -> "a#b".
        return String.format("%s#%s", query, fragment);
    }

}
