/*
 * Expands %model% to the device model reported by BuildInformation. The model is looked up each
 * time the macro is replaced.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.BuildInformation;

public class ModelMacro extends MacroItem {

    private final BuildInformation buildInformation;

    @Inject
    public ModelMacro(final BuildInformation buildInformation) {
        super("model");
        this.buildInformation = buildInformation;
    }

    @Override
    public String getValue() {
        return buildInformation.getModel();
    }

}
