package net.quaritor.mobicontrol.util;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Utility class for dealing with Comparable interface implementations.
 */
public final class ComparableUtils {
    private ComparableUtils() {
        // Should not be instantiatable
    }

    /**
     * Util methods to compare two sets of Comparables.<br />
     * The algorithm is the following:<br />
     * 1.If both sets are null, they're equal.<br />
     * 2.If one of the sets is null, the null set is less than the non-null.<br />
     * 3.If both sets are not nulls, compare their sizes.<br />
     * 4.If sizes are equal, iterates through the elements of the sets at the corresponding positions. For every pair, performs same null checks and then uses
     * compareTo if necessary.<br />
     *
     * @param set1 first set to compare
     * @param set2 second set to compare
     * @param <T>  type
     * @return 0 if sets are equal, -1 if first set is logically less than the second one, 1 if first set is logically more the the second set
     */
    public static <T extends Comparable<? super T>> int compareNullableSetsOfComparables(final Set<T> set1, final Set<T> set2) {
        int result;

        if (set1 == null && set2 == null) {
            result = 0;
        } else if (set1 == null || set2 == null) {
            // A null set ranks below any non-null set, including an empty one.
            result = set1 == null ? -1 : 1;
        } else {
            result = compareNotNullSetsOfComparables(set1, set2);
        }

        return result;
    }

    private static <T extends Comparable<? super T>> int compareNotNullSetsOfComparables(final Set<T> set1, final Set<T> set2) {
        int result;

        final int size1 = set1.size();
        final int size2 = set2.size();

        // Size decides before contents.
        if (size1 == size2) {
            result = compareSameSizeSetsOfComparables(set1, set2);
        } else {
            result = size1 < size2 ? -1 : 1;
        }

        return result;
    }

    private static <T extends Comparable<? super T>> int compareSameSizeSetsOfComparables(final Set<T> set1, final Set<T> set2) {
        int result = 0;

        // The TreeSet copies put both sets in natural order, so the result does not depend on the
        // iteration order of the given Set types.
        final Iterator<T> set1Iterator = new TreeSet<>(set1).iterator();
        final Iterator<T> set2Iterator = new TreeSet<>(set2).iterator();

        while (set1Iterator.hasNext()) {
            final T el1 = set1Iterator.next();
            // Safe without hasNext because the sizes are equal.
            final T el2 = set2Iterator.next();

            final int elResult = compareNullableComparables(el1, el2);

            if (elResult != 0) {
                // The compareTo value is returned unchanged and may be any int, so callers should
                // test the sign, not -1 or 1.
                result = elResult;
                break;
            }
        }

        return result;
    }

    private static <T extends Comparable<? super T>> int compareNullableComparables(final T el1, final T el2) {
        int result;

        if (el1 == null && el2 == null) {
            result = 0;
        } else if (el1 == null || el2 == null) {
            result = el1 == null ? -1 : 1;
        } else {
            result = el1.compareTo(el2);
        }

        return result;
    }
}
