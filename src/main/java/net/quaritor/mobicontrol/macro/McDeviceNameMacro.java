package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentManager;

/**
 * %mcdevicename%: the agent's device name, or the agent's default name when none is set.
 */
class McDeviceNameMacro extends MacroItem {
    private final AgentManager agentManager;

    @Inject
    /*package*/ McDeviceNameMacro(final AgentManager agentManager) {
        super("mcdevicename");
        this.agentManager = agentManager;
    }

    @Override
    public String getValue() {
        return agentManager.getDeviceName();
    }
}
