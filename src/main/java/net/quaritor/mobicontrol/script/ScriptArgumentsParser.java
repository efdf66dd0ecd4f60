/*
 * Splits a command's argument array in one pass into keyed arguments and ordered arguments. A
 * keyed argument is a "-name value" pair stored under the lower-cased name; everything else is
 * kept in order. The getters then look values up and return absent Optionals on a miss.
 */
package net.quaritor.mobicontrol.script;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quaritor.mobicontrol.util.ParseException;

/**
 * 
 * Convenience tool for parsing the arguments. This class provides support for both keyed and ordered arguments.
 * 
 */
public final class ScriptArgumentsParser {
    private final Map<String, String> keyedArguments = new HashMap<String, String>();
    private final List<String> orderedArguments = new ArrayList<String>(1);

    /**
     * Example: {"-Path", "a", "b"} stores path=a and ordered ["b"].
     */
    private ScriptArgumentsParser(final String[] args) throws ParseException {
        boolean lastArgumentWasAParameter = false;
        for (int i = 0; i < args.length; i++) {
            if (lastArgumentWasAParameter) {
                lastArgumentWasAParameter = false;
            } else if ((args[i].length() > 1) && (args[i].charAt(0) == '-')) {
                // A trailing "-x" has no value after it, so parsing fails.
                if (i == (args.length - 1)) {
                    throw new ParseException("Unspecified element " + args[i]);
                }
                final String key = args[i].substring(1).toLowerCase(Locale.ENGLISH);
                if (keyedArguments.get(key) != null) {
                    // Keys are lower-cased first, so "-A 1 -a 2" also counts as a repeat.
                    throw new ParseException("Ambiguous parse due to repeated element " + args[i]);
                }
                keyedArguments.put(key, args[i + 1]);
                // The next element is consumed as the value, even if it starts with '-'.
                lastArgumentWasAParameter = true;
            } else {
                orderedArguments.add(args[i]);
            }
        }
    }

    public Optional<String> getKeyedArgument(final String key) {
        String correctKey = key;
        // The leading dash is optional at lookup, and matching ignores case, so "-PATH" and "path"
        // find the same value.
        if (key.startsWith("-")) {
            correctKey = key.substring(1);
        }
        final String arg = keyedArguments.get(correctKey.toLowerCase(Locale.ENGLISH));
        return Optional.fromNullable(arg);
    }

    public Optional<String> getOrderedArgument(final int index) {
        if ((orderedArguments.size() <= index)) {
            return Optional.absent();
        }
        return Optional.fromNullable(orderedArguments.get(index));
    }

    public static ScriptArgumentsParser parse(final String[] args) throws ParseException {
        return new ScriptArgumentsParser(args);
    }

}
