/*
 * Joins the string forms of elements with a delimiter, and can avoid doubled delimiters where a
 * part already starts or ends with one. Callers get an instance from on, may call
 * noDuplicateDelimiters, which sets a flag on that same instance and returns it, and then call
 * join. Each part is followed by a delimiter, and one delimiter length is cut from the end
 * afterwards.
 */
package net.quaritor.mobicontrol.util.func.collections;

import java.util.Arrays;
import java.util.Collection;

public final class Joiner {

    private final String delimiter;

    private boolean skipDuplicateDelimiters;

    private Joiner(final String delimiter) {
        this.delimiter = delimiter;
    }

    public static Joiner on(final String delimiter) {
        return new Joiner(delimiter);
    }

    private void smartAppend(final StringBuilder results, final String part) {
        if (part.startsWith(delimiter)) {
            results.append(part.substring(delimiter.length()));
        } else {
            results.append(part);
        }

        if (!part.endsWith(delimiter)) {
            results.append(delimiter);
        }
    }

    public Joiner noDuplicateDelimiters() {
        skipDuplicateDelimiters = true;
        return this;
    }

    public <E> String join(final Collection<E> elements) {
        final StringBuilder builder = new StringBuilder();
        for (final E item : elements) {
            final String part = item.toString();
            if (skipDuplicateDelimiters) {
                smartAppend(builder, part);
            } else {
                builder.append(part);
                builder.append(delimiter);
            }
        }

        // With "," the parts "a" and "b" build "a,b," and the trim leaves "a,b"; an empty
        // collection leaves the builder empty, so the trim is skipped.
        if (builder.length() > 0) {
            builder.setLength(builder.length() - delimiter.length());
        }

        return builder.toString();
    }

    public String join(final String... elements) {
        return join(Arrays.asList(elements));
    }
}
