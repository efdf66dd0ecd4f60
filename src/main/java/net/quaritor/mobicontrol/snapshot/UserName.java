/*
 * Adds the agent's current user name from AgentManager to every snapshot, partial ones included,
 * under "UserName". When the name is empty, no entry is written.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

public class UserName extends SnapshotItem {
    private static final String NAME = "UserName";

    private final AgentManager agent;

    @Inject
    UserName(final AgentManager agent) {
        this.agent = agent;
    }

    @Override
    public void add(KeyValueString keyValueString) {
        final String currentUser = agent.getUserName();
        // An empty user name means the key is left out, not sent blank.
        if (!StringUtils.isEmpty(currentUser)) {
            keyValueString.addString(NAME, currentUser);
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
