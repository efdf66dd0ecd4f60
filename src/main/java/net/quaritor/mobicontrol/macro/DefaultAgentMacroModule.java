/*
 * Default macro module, registered under the id macro. It takes every base and agent macro binding
 * through super and adds the esn macro to the same set.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;

/**
 * Default macro replacer module.
 */
@AfWReady
@Id("macro")
public class DefaultAgentMacroModule extends BaseAgentMacroModule {

    @Override
    protected void configureMacroItems(Multibinder<MacroItemReplacer> mapbinder) {
        super.configureMacroItems(mapbinder);
        mapbinder.addBinding().to(EsnMacro.class);
    }

}
