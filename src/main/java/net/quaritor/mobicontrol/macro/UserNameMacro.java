package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentManager;

/**
 * %username%: the user name the agent keeps; empty when none is stored.
 */
class UserNameMacro extends MacroItem {
    private final AgentManager agentManager;

    @Inject
    /*package*/ UserNameMacro(final AgentManager agentManager) {
        super("username");
        this.agentManager = agentManager;
    }

    @Override
    public String getValue() {
        return agentManager.getUserName();
    }
}
