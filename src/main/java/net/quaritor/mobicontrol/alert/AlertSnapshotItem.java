/*
 * Snapshot item under the key ARV whose value pairs each scheduled alert rule with its sequence
 * id, taken from AlertStorage. It is also part of partial snapshots.
 */
package net.quaritor.mobicontrol.alert;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

public class AlertSnapshotItem extends SnapshotItem {

    private static final String NAME = "ARV"; //$NON-NLS-1$
    private final AlertStorage alertStorage;

    @Inject
    public AlertSnapshotItem(final AlertStorage alertStorage) {
        this.alertStorage = alertStorage;
    }

    @Override
    public void add(final KeyValueString str)
            throws SnapshotItemException
    {
        // Each call rebuilds the rules from settings through getRules, so the value matches what
        // is stored at snapshot time.
        str.addString(NAME, alertStorage.getSnapshotValue());
    }

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        
        return true;
    }
}
