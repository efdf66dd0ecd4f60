/*
 * Ties a database helper to agent lifecycle messages. The subclass's doOpenOnPreRelocation picks
 * one event for opening: pre-relocation when it returns true, pre-startup otherwise. The helper is
 * closed on post-shutdown.
 */
package net.quaritor.mobicontrol.storage.helper;

import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

/**
 * Database open and close ensures messages whilst B/R and not.
 */
@Subscriber
public abstract class BaseDatabaseHelperLifecycleListener {
    private final DatabaseHelper databaseHelper;

    protected BaseDatabaseHelperLifecycleListener(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.pre_relocation"))
    public void onAgentPreRelocation() {
        if (doOpenOnPreRelocation()) {
            onOpen();
        }
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.pre_startup"))
    public void onAgentPreStartup() {
        // Negates the same check as pre-relocation, so for a fixed answer the open runs on only
        // one of the two events.
        if (!doOpenOnPreRelocation()) {
            onOpen();
        }
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_shutdown"))
    public void onAgentPostShutdown() {
        databaseHelper.close();
    }

    /**
     * Should give the same answer on every call; if it changed between the two events, open could
     * run twice or not at all.
     */
    protected abstract boolean doOpenOnPreRelocation();

    protected abstract void onOpen();
}
