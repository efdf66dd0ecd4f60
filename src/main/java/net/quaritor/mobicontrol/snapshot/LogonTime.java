package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Date and time device agent has logged in to the server. <br/>
 * <br/>
 * Internally it makes use of
 * {@link AgentManager#getLogonTime()} <br/>
 * to return the data requested.
 */
public class LogonTime extends SnapshotItem {
	private static final String NAME = "LogonTime";

    private final AgentManager agent;

    /**
	 * Constructor
	 * @param agent            API to the agent
	 */
	@Inject
	LogonTime(final AgentManager agent) {
        this.agent = agent;
	}

	@Override
	public void add(final KeyValueString kvs) {
        // Turned into text, so the LogonTime key holds a string and not a number.
        kvs.addString(NAME, String.valueOf(agent.getLogonTime()));
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		// Part of partial snapshots too. There is no SnapshotNameValuePair form, so the JSON
		// snapshot leaves it out.
		return true;
	}
}
