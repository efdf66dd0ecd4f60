/*
 * Holds one parsed custom data entry: its name plus the scheme, path and query parameters that
 * CustomDataConfigParser takes from its URI. The fields are final, but the parameter map is kept
 * as the reference passed in.
 */
package net.quaritor.mobicontrol.customdata;

import java.util.Map;

/**
 * Container for agent custom data (as provided with URI). 
 */
public class CustomDataConfig {

    private final String name;
    private final String scheme;
    private final String path;
    /**
     * Query parameter names mapped to values; a parameter written without a name before '=' is
     * stored under the empty name with an empty value.
     */
    private final Map<String, String> parameters;

    public CustomDataConfig(final String name,
                            final String scheme,
                            final String path,
                            final Map<String, String> parameters) {
        this.name = name;
        this.scheme = scheme;
        this.path = path;
        this.parameters = parameters;
    }

    public String getName() {
        return name;
    }

    public String getScheme() {
        return scheme;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns null when the name was not among the parsed query parameters.
     */
    public String getParameter(final String name) {
        return parameters.get(name);
    }

    @Override
    public String toString() {
        return "CustomDataConfig{"
                + "name='" + name + '\''
                + ", scheme='" + scheme + '\''
                + ", path='" + path + '\''
                + ", parameters=" + parameters
                + '}';
    }
}
