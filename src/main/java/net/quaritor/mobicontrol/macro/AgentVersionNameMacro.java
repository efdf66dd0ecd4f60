package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.BuildConfigConstants;

/**
 * Macro retrieves the agent version name.
 */
public class AgentVersionNameMacro extends MacroItem {
    private final BuildConfigConstants buildConfigConstants;

    /**
     * Initialize {@link AgentVersionNameMacro} with Identifier
     *
     * @param buildConfigConstants - BuildConfigConstants
     */
    @Inject
    public AgentVersionNameMacro(final BuildConfigConstants buildConfigConstants) {
        super("agent_version_name");
        this.buildConfigConstants = buildConfigConstants;
    }

    @Override
    public String getValue() {
        // String.valueOf means this never returns null; a null version name would come out as the
        // text "null" instead.
        return String.valueOf(buildConfigConstants.getVersionName());
    }
}
