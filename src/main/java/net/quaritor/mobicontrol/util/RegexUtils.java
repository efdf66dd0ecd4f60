package net.quaritor.mobicontrol.util;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RegexUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(RegexUtils.class);
    private RegexUtils() {
        // Hiding constructor for Utility class
    }
    /**
     * Returns false for null or anything Pattern rejects; syntax errors are logged at debug only.
     */
    public static boolean isValidRegex(String regex) {
        if (regex == null) {
            // Invalid regex
            return false;
        }
        try {
            Pattern.compile(regex);
            return true;
        } catch (PatternSyntaxException ex) {
            LOGGER.debug("Regex {} is invalid", regex, ex);
            return false;
        }
    }

    /**
     * Ensures each valid regex is in
     * ( ) parenthesis so that any logical operator
     * between regex inside String works fine.
     * @param listOfRegex array of regular expressions
     * @return A string of all valid regex encapsulated in a parenthesis
     */
    public static String combineListOfRegex(String[] listOfRegex) {
        // A null or empty array yields "".
        if (listOfRegex == null || listOfRegex.length == 0) {
            return "";
        }
        StringBuilder regexMerger = new StringBuilder();
        for (String regex : listOfRegex) {
            // Null and invalid entries are dropped silently, e.g. {"a","[","b|c"} -> "(a)|(b|c)".
            if (isValidRegex(regex)) {
                regexMerger.append('(').append(regex).append(")|");
            }
        }
        // Removes the trailing '|'. If no entry was valid, the result is "", as for empty input.
        // An empty entry becomes "()", which matches the empty string.
        if (regexMerger.length() > 0) {
            regexMerger.deleteCharAt(regexMerger.length() - 1);
        }
        return regexMerger.toString();
    }
}
