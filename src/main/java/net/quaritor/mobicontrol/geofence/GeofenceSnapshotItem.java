/*
 * Adds the geofence rule sequence IDs to a snapshot under the name "GRV". add reads the IDs from
 * GeofencePolicyStorage.getSnapshotSequenceIds and writes them as one piped string. The item is
 * also marked as needed for partial snapshots.
 */
package net.quaritor.mobicontrol.geofence;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * The Class GeofenceSnapshotItem is responsible for getting Geofence Settings
 * from Settings storage to be sent to server.
 * 
 */
public class GeofenceSnapshotItem extends SnapshotItem {
  private static final String SNAPSHOT_GEOFENCING_RULE_VERSIONS = "GRV";
  private static final String NAME = GeofenceSnapshotItem.SNAPSHOT_GEOFENCING_RULE_VERSIONS;

  private final GeofencePolicyStorage geofencePolicyStorage;

  @Inject
  public GeofenceSnapshotItem(GeofencePolicyStorage geofencePolicyStorage) {
    this.geofencePolicyStorage = geofencePolicyStorage;
  }

  @Override
  public void add(KeyValueString result) throws SnapshotItemException {
    KeyValueString items = geofencePolicyStorage.getSnapshotSequenceIds();
    // Skipped when no CurrentRules list is stored, so the snapshot gets no empty GRV entry.
    if (items.size() > 0) {
      result.addString(NAME, items.asPipedString());
    }
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public boolean isNeededForPartialSnapshot() {
    return true;
  }
}
