/*
 * Holds one migration-in-progress flag that starts false; it is kept in an AtomicBoolean so a
 * write on one thread is seen by reads on others.
 */
package net.quaritor.mobicontrol.restfulmigration;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RestfulMigrationState {
	private final AtomicBoolean isMigrationInProgress = new AtomicBoolean(false);

	public void setMigrationInProgress(final boolean migrationInProgress) {
		isMigrationInProgress.set(migrationInProgress);
	}

	public boolean isMigrationInProgress() {
		return isMigrationInProgress.get();
	}

}
