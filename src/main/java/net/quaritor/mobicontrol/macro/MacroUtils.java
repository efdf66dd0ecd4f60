package net.quaritor.mobicontrol.macro;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for macro processing
 */
public final class MacroUtils {

    private static final String MACRO_NAME_PATTERN_STRING = "(\\w*?)";
    private static final String MACRO_KEY_PATTERN_STRING = "[^%<>\";]*?";
    /**
     * Matches "%name%" or "%name:key%". Group 1 is the name, e.g. "%MCCustomData:Foo%" gives
     * "MCCustomData". Keys cannot contain %, <, >, " or ;.
     */
    private static final String GENERIC_MACRO_PATTERN_STRING = "%" + MACRO_NAME_PATTERN_STRING + "(%|:" + MACRO_KEY_PATTERN_STRING + "%)";
    public static final String CUSTOM_DATA_MACRO_PATTERN_STRING = "%MCCustomData:(" + MACRO_KEY_PATTERN_STRING + ")%";

    private static final Pattern MACRO_PATTERN = Pattern.compile(GENERIC_MACRO_PATTERN_STRING, Pattern.CASE_INSENSITIVE);
    private static final Logger LOGGER = LoggerFactory.getLogger(MacroUtils.class);

    private MacroUtils() {
    }

    /**
     * Insure thread safety by copying the macro identifier map
     *
     * @param macroItems set of {@link MacroItem}s
     * @param <T>        type of the {@link MacroItemReplacer}
     * @return map of String to <T>, that contains macro identifiers mapped to {@link MacroItem}s
     */
    static <T extends MacroItemReplacer> ImmutableMap<String, T> initMacroIdentifierMap(final Set<T> macroItems) {
        // Copying into an immutable map keeps later changes to the set from reaching the lookup.
        // Guava's build throws on duplicate keys.
        final ImmutableMap.Builder<String, T> builder = new ImmutableMap.Builder<String, T>();
        for (final T t : macroItems) {
            // Lower-cased with a fixed locale to match the lookup in processMacro.
            builder.put(t.getIdentifier().toLowerCase(Locale.ENGLISH), t);
        }
        return builder.build();
    }

    /**
     * Replaces all occurrences of macros typed in the command with corresponding values
     *
     * @param input         Input string which may contain macro string
     * @param macroItemsMap {@link Map} of macro identifier to actual {@link MacroItem}s
     * @return Processed input
     */
    static <T extends MacroItemReplacer> String processMacro(final String input, final Map<String, T> macroItemsMap) {
        String output = input;

        final Set<T> filtered = Sets.newHashSetWithExpectedSize(macroItemsMap.size());
        // The input must not be null, because matcher would throw.
        final Matcher m = MACRO_PATTERN.matcher(input);

        while (m.find()) {
            // Only names present in the original input are looked up. A macro that first appears
            // inside another item's value is expanded only if its own name was also in the input.
            final T macroKey = macroItemsMap.get(m.group(1).toLowerCase(Locale.ENGLISH));

            if (macroKey != null) {
                // The set removes repeats, since one replace call already replaces every
                // occurrence.
                filtered.add(macroKey);
            }
        }

        // HashSet order is unspecified. Each item works on the previous output, so a value
        // containing another macro's text may or may not be expanded.
        for (final T macro : filtered) {
            try {
                output = macro.replace(output);
            } catch (final Exception ex) {
                // A failing item is logged and skipped. Its macro text stays in the output and the
                // remaining items still run.
                LOGGER.error("Macro Exception", ex);
            }
        }
        return output;
    }
}
