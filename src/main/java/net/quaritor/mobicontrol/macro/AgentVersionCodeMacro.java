package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.BuildConfigConstants;

/**
 * Macro retrieves the agent version code.
 */
public class AgentVersionCodeMacro extends MacroItem {
    private final BuildConfigConstants buildConfigConstants;

    /**
     * Initialize {@link AgentVersionCodeMacro} with Identifier
     *
     * @param buildConfigConstants - BuildConfigConstants
     */
    @Inject
    public AgentVersionCodeMacro(final BuildConfigConstants buildConfigConstants) {
        super("agent_version_code");
        this.buildConfigConstants = buildConfigConstants;
    }

    @Override
    public String getValue() {
        // String.valueOf turns the version code into text on every call; if it is a null object,
        // the result is the four letters "null".
        return String.valueOf(buildConfigConstants.getVersionCode());
    }
}
