/*
 * Adds the remote control library's version name to the snapshot, but only when the agent
 * configuration selects an RC API. The configuration is checked on every add, so the result tracks
 * the current setting. When no RC API is selected, the item writes nothing.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.RcApi;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.remotecontrol.RemoteControlBuildConfigWrapper;

/**
 * Snapshot item that reports the RC library version name when an RC API is configured.
 */
public class RcLibraryVersion extends SnapshotItem {
    private static final String NAME = "RcLibraryVersion";

    private final AgentConfiguration agentConfiguration;
    private final RemoteControlBuildConfigWrapper remoteControlBuildConfigWrapper;

    @Inject
    public RcLibraryVersion(AgentConfiguration agentConfiguration,
                            RemoteControlBuildConfigWrapper remoteControlBuildConfigWrapper) {
        this.agentConfiguration = agentConfiguration;
        this.remoteControlBuildConfigWrapper = remoteControlBuildConfigWrapper;
    }

    @Override
    public void add(KeyValueString keyValues) throws SnapshotItemException {
        // With RcApi.NONE the key is absent, so getAlertValue returns an empty string and the
        // retriever returns null for "RcLibraryVersion".
        if (agentConfiguration.getRcConfiguration().getRcApi() != RcApi.NONE) {
            keyValues.addString(NAME, remoteControlBuildConfigWrapper.getVersionName());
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
