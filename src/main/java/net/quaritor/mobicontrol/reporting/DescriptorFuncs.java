/*
 * Static helpers that pick, from a batch of feature report descriptors, one payload type's
 * descriptors to send, built from small function objects that Iter's map, filter and all take.
 * filterReportsToSend gathers the distinct payload types, then for each type filters the whole
 * input again by that type and returns that group only if every member is READY_TO_SEND.
 */
package net.quaritor.mobicontrol.reporting;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.util.func.collections.Iter;
import net.quaritor.mobicontrol.util.func.functions.F;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

public final class DescriptorFuncs {
    /**
     * Private constructor, since the class holds only static functions.
     */
    private DescriptorFuncs() {}

    public static List<FeatureReportDescriptor> filterReportsToSend(Collection<FeatureReportDescriptor> descriptors) {
        final Set<Integer> types = Iter.of(descriptors).map(typeExtractor()).toSet();

        // Types are tried in the set's iteration order and the first fully ready group wins; for
        // example, type 1 with one descriptor in another status and type 2 with all descriptors
        // ready returns just the type 2 descriptors.
        for(Integer type: types) {
            final Iter<FeatureReportDescriptor> typedIter = Iter.of(descriptors).filter(byType(type));

            if(typedIter.all(readyToSendMatcher())) {
                return typedIter.toList();
            }
        }

        // Reached for empty input, or when every type has at least one descriptor that is not
        // ready to send.
        return Collections.emptyList();
    }

    public static F<String, FeatureReportDescriptor> idExtractor() {
        return new F<String, FeatureReportDescriptor>() {
            @Override
            public String f(FeatureReportDescriptor descriptor) {
                return descriptor.getId();
            }
        };
    }

    private static F<Integer, FeatureReportDescriptor> typeExtractor() {
        return new F<Integer, FeatureReportDescriptor>() {
            @Override
            public Integer f(FeatureReportDescriptor descriptor) {
                return descriptor.getPayloadType();
            }
        };
    }

    private static Predicate<FeatureReportDescriptor> byType(final int type) {
        return new Predicate<FeatureReportDescriptor>() {
            @Override
            public Boolean f(FeatureReportDescriptor descriptor) {
                return descriptor.getPayloadType() == type;
            }
        };
    }

    private static Predicate<FeatureReportDescriptor> readyToSendMatcher() {
        return new Predicate<FeatureReportDescriptor>() {
            @Override
            public Boolean f(FeatureReportDescriptor descriptor) {
                return descriptor.getReportStatus() == FeatureReportStatus.READY_TO_SEND;
            }
        };
    }
}
