package net.quaritor.mobicontrol.util;

import com.google.common.collect.ImmutableList;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeyValueStringUnicodeEscaper {

    private static final List<String> DEFAULT_REPLACEMENT_ORDER = ImmutableList.of("\\", "=");

    private KeyValueStringUnicodeEscaper() {
    }

    public String escape(Object object) {
        return escape(String.valueOf(object));
    }

    public String escape(String string) {
        return string;
    }

    public void setReplacementSequences(String... replacementChars) {
    }

    static final class UnicodeEscaper extends KeyValueStringUnicodeEscaper {

        // Caches the quoted replacement for each replacement sequence.
        private final Map<String, String> replacementCache = new ConcurrentHashMap<>();

        private List<String> replacementOrder = DEFAULT_REPLACEMENT_ORDER;

        @Override
        public void setReplacementSequences(String... replacementChars) {
            // The list is rebuilt from the defaults on every call, so sequences from an earlier
            // call do not pile up.
            replacementOrder = new ArrayList<>(DEFAULT_REPLACEMENT_ORDER);
            replacementOrder.addAll(Arrays.asList(replacementChars));
        }

        @Override
        public String escape(String string) {
            for (String replacementChar : replacementOrder) {
                string = string.replaceAll(Pattern.quote(replacementChar), getQuotedReplacement(replacementChar));
            }
            return string;
        }

        private String getQuotedReplacement(String string) {
            String replacementSequence = replacementCache.get(string);
            if (replacementSequence == null) {
                char[] chars = string.toCharArray();
                StringBuilder builder = new StringBuilder();
                for (char c : chars) {
                    builder.append(replacementFor(c));
                }
                // Quoting is needed because replaceAll would otherwise treat the backslashes in
                // the replacement as escape characters.
                replacementSequence = Matcher.quoteReplacement(builder.toString());
                replacementCache.put(string, replacementSequence);
            }
            return replacementSequence;
        }

        private static String replacementFor(char c) {
            return String.format(Locale.ENGLISH, "\\u%04x", (int) c);
        }

    }

    static final class NullEscaper extends KeyValueStringUnicodeEscaper {}

}
