/*
 * Item that collects for a client content provider URI on an interval schedule. It also carries a
 * flag that limits sending to changed data. Equality adds the URI and flag to the base comparison,
 * and hashing uses the URI joined with the collector id.
 */
package net.quaritor.mobicontrol.datacollection;

import net.quaritor.mobicontrol.schedule.IntervalSchedule;

import org.apache.commons.codec.binary.StringUtils;

final class ContentProviderCollectedItem extends CollectedItem {
    private final String clientContentProviderUri;
    private final boolean sendOnlyIfDifferent;

    ContentProviderCollectedItem(final String clientContentProviderUri, final int collectorId,
                                 final IntervalSchedule intervalSchedule, final boolean sendOnlyIfDifferent) {
        // The second argument to the base constructor is always 0 for this item type.
        super(collectorId, 0, intervalSchedule);
        this.clientContentProviderUri = clientContentProviderUri;
        this.sendOnlyIfDifferent = sendOnlyIfDifferent;
    }

    @Override
    public boolean equals(final Object item) {
        // The cast below is reached only after the base comparison has succeeded.
        if (!super.equals(item)) {
            return false;
        }

        final ContentProviderCollectedItem other = (ContentProviderCollectedItem)item;
        return StringUtils.equals(clientContentProviderUri, other.clientContentProviderUri)
            && sendOnlyIfDifferent == other.sendOnlyIfDifferent;
    }

    @Override
    public int hashCode() {
        return (clientContentProviderUri + getId()).hashCode();
    }

    @Override
    public IntervalSchedule getSchedule() {
        // The constructor takes only an IntervalSchedule, so the narrowed return type matches what
        // was passed in.
        return (IntervalSchedule)super.getSchedule();
    }

    String getClientContentProviderUri() {
        return clientContentProviderUri;
    }

    boolean isSendOnlyIfDifferent() {
        return sendOnlyIfDifferent;
    }
}
