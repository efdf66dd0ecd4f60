package net.quaritor.mobicontrol.snapshot;

import java.util.Collections;
import java.util.Set;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.alert.alertitems.AlertItem;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Basic class to represent item of device snapshot.
 *
 * @see net.quaritor.mobicontrol.alert.alertitems.AlertItem
 */
public abstract class SnapshotItem implements AlertItem {

    /**
     * Keys this item writes, used by SnapshotItemRetriever to route lookups. Items that write
     * under a key other than their name must override this.
     */
    public Set<String> getKeys() {
        return Collections.singleton(getName());
    }

    /**
     * Put in key value pair change to be made to the snapshot item value.
     *
     * @param keyValues - key value pair
     * @throws net.quaritor.mobicontrol.snapshot.SnapshotItemException if fail to make the snapshot item change to the key-value
     */
    public abstract void add(KeyValueString keyValues) throws SnapshotItemException;

    /**
     * Get the name of the item. Name is unique key that identify item value. E.g., if a snapshot item related to free/available RAM on the
     * device, the key value pair would be [FreeMem = XX] where NAME would be "FreeMem".
     *
     * @return - name of the item.
     */
    public abstract String getName();

    /**
     * Flag that indicates whether snapshot item data is required for partial snapshot.
     *
     * @return - <code>true</code> if snapshot item data is required for partial snapshot, <code>false</code> otherwise.
     */
    public abstract boolean isNeededForPartialSnapshot();

    @Override
    public String getAlertValue() throws MobiControlException {
        // A fresh map holds only this item's output, so reading getName() cannot pick up another
        // item's value.
        final KeyValueString keyValues = new KeyValueString();
        add(keyValues);
        // Empty string, not null, when add wrote nothing under the name; exceptions from add
        // propagate to the caller.
        String value = "";
        if (keyValues.getKey(getName()) != null) {
            value = keyValues.getString(getName());
        }
        return value;
    }
}
