/*
 * Splits command arguments into named parameters, written as name:value, and positional ones,
 * while also keeping the raw list. All three views are built once in the constructor and exposed
 * as unmodifiable collections.
 */
package net.quaritor.mobicontrol.script.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.util.StringUtils;

public class Parameters {
	private final List<String> params;

	private final Map<String, String> namedParameters;

	private final List<String> positionalParameters;

	public Parameters(final String[] args) {
		this.params = Collections.unmodifiableList(Arrays.asList(args));

		final Map<String, String> mutableNamedParams = new HashMap<>();
		final List<String> mutablePositionalParams = new ArrayList<>();
		for (final String arg : args) {
			final int firstColonIndex = arg.indexOf(':');
			// Only a colon after the first character makes a named parameter, so ":x" stays
			// positional. The split is at the first colon, so "a:b:c" gives name "a" with value
			// "b:c", and a repeated name keeps its last value.
			if (firstColonIndex > 0) {
				final String name = arg.substring(0, firstColonIndex);
				final String value = arg.substring(firstColonIndex + 1, arg.length());
				// Quotes are stripped from values and positional arguments, but not from names or
				// from the raw list returned by all().
				mutableNamedParams.put(name, StringUtils.removeQuotes(value));
			} else {
				mutablePositionalParams.add(StringUtils.removeQuotes(arg));
			}
		}
		namedParameters = Collections.unmodifiableMap(mutableNamedParams);
		positionalParameters = Collections.unmodifiableList(mutablePositionalParams);
	}

	public Map<String, String> named() {
		return namedParameters;
	}

	public List<String> positional() {
		return positionalParameters;
	}

    public String get(int i) {
        return positionalParameters.get(i);
    }

    public String getElementAtOrDefault(int i, String defaultValue) {
        return !positionalParameters.isEmpty() && i < positionalParameters.size() ? positionalParameters.get(i) : defaultValue;
    }

	public List<String> all() {
		return params;
	}

}
