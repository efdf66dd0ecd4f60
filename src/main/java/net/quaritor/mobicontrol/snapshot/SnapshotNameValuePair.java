/*
 * Ties a snapshot key to an optional typed value, so an item can expose its data without writing
 * it into a KeyValueString.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;

public interface SnapshotNameValuePair<T> {
    String getName();

    Optional<T> getValue();
}
