package net.quaritor.mobicontrol.macro;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for all macro items.
 */
public abstract class MacroItem implements MacroItemReplacer {

    private final Pattern macro;

    protected MacroItem(final String identifier) {
        // The identifier goes into the regex as is, so regex metacharacters in it take effect.
        // Matching ignores case, so "%MODEL%" also matches "model".
        macro = Pattern.compile("%" + identifier + "%", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    /**
     * Builds an alternation, e.g. {"a", "b"} gives "%a%|%b%". An empty array makes the
     * deleteCharAt call throw.
     */
    protected MacroItem(final String[] identifiers) {
        final StringBuilder pattern = new StringBuilder();
        for (final String identifier : identifiers) {
            pattern.append('%').append(identifier).append("%|");
        }

        pattern.deleteCharAt(pattern.lastIndexOf("|")); // delete last '|'
        macro = Pattern.compile(pattern.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    public abstract String getValue();

    public boolean isValid() {
        return true;
    }

    public String getMacro() {
        return macro.pattern();
    }

    @Override
    public String getIdentifier() {
        // Strips the enclosing percent signs, e.g. "%model%" gives "model".
        return getMacro().substring(1, macro.pattern().length() - 1);
    }

    private static final String EMPTY_STRING = "";

    @Override
    public String replace(final String input) {
        // A null value removes the macro. The value is inserted literally, so backslashes and
        // dollar signs in it stay as they are.
        String value = getValue();
        value = (value == null) ? EMPTY_STRING : value;
        return macro.matcher(input).replaceAll(Matcher.quoteReplacement(value));
    }
}
