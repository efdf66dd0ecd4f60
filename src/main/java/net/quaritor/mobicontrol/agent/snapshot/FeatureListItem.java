/*
 * Reports the agent's feature codes to a snapshot in two forms: add writes them as one
 * comma-joined string under the name "FeatureList", and getValue wraps them in a set object that
 * Gson serializes under "AgentFeatures". Both forms read the same getSupportedFeatures hook, so a
 * subclass that overrides it changes both outputs together. The item is left out of partial
 * snapshots.
 */
package net.quaritor.mobicontrol.agent.snapshot;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.agent.SupportedFeatures;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotNameValuePair;
import net.quaritor.mobicontrol.util.KeyValueString;

public class FeatureListItem extends SnapshotItem implements SnapshotNameValuePair<FeatureListItem.SnapshotSupportedFeatures> {

    private static final String NAME = "FeatureList";

    private static final char SEPEARATOR = ',';

    @Override
    public void add(KeyValueString string) {
        // With the base preset this builds "1,3," from codes 1 and 3, and the trailing comma is
        // trimmed below to give "1,3".
        final StringBuilder builder = new StringBuilder();
        for (final SupportedFeatures supportedFeature : getSupportedFeatures()) {
            builder.append(supportedFeature.getCode());
            builder.append(SEPEARATOR);
        }

        removeTrailingSeperator(builder);

        string.addString(NAME, builder.toString());
    }

    protected SupportedFeatures[] getSupportedFeatures() {
        return SupportedFeatures.getSupportedFeatures();
    }

    /**
     * Precondition: the builder ends with a separator, so at least one feature must have been
     * appended; on an empty builder setLength(-1) throws.
     */
    private static void removeTrailingSeperator(StringBuilder builder) {
        builder.setLength(builder.length() - 1);
    }

    @Override
    public Optional<SnapshotSupportedFeatures> getValue() {
        return Optional.of(new SnapshotSupportedFeatures(getSupportedFeatures()));
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

    public static final class SnapshotSupportedFeatures {

        /**
         * A set of codes sized to the number of enum constants; duplicate codes collapse and input
         * order is not kept.
         */
        @SerializedName("AgentFeatures")
        private final Set<Integer> features = new HashSet<Integer>(SupportedFeatures.values().length);

        SnapshotSupportedFeatures(final SupportedFeatures[] features) {
            for (int index = 0, size = features.length; index < size; index++) {
                this.features.add(features[index].getCode());
            }
        }

        /**
         * Equality compares only the code sets, so two instances built from the same features in a
         * different order are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            final SnapshotSupportedFeatures that = (SnapshotSupportedFeatures) obj;
            return Objects.equal(this.features, that.features);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(features);
        }
    }
}
