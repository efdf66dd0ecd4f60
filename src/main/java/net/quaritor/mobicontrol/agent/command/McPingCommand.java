/*
 * Script command named mc_ping that does no work and returns ScriptResult.OK whatever arguments it
 * receives.
 */
package net.quaritor.mobicontrol.agent.command;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

/**
 * Ping command with return code 0
 */
public class McPingCommand implements ScriptCommand  {

    public static final String NAME = "mc_ping";

    @Override
    public ScriptResult execute(String[] args) {
        return ScriptResult.OK;
    }
}
