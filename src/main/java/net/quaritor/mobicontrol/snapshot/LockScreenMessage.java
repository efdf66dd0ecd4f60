/*
 * Reports the lock screen message from LockScreenMessageRetriever under "LockscreenMessage". A
 * null message becomes an absent value for the JSON snapshot and an empty string in the key/value
 * output.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.KeyValueString;

class LockScreenMessage extends SnapshotItem implements SnapshotNameValuePair<String> {
	private final LockScreenMessageRetriever lockScreenMessageRetriever;

	@Inject
	LockScreenMessage(final LockScreenMessageRetriever retriever) {
		lockScreenMessageRetriever = retriever;
	}

	@Override
	public void add(final KeyValueString kvs) {
		kvs.addString(getName(), getValue().or(""));
	}

	@VisibleForTesting
	protected String getLockScreenMessage() {
		return lockScreenMessageRetriever.getLockScreenMessage();
	}

	@Override
	public String getName() {
		return "LockscreenMessage";
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}

	@Override
	public Optional<String> getValue() {
		// Reads through the overridable getLockScreenMessage, so a test subclass changes both add
		// and getValue.
		return Optional.fromNullable(getLockScreenMessage());
	}
}
