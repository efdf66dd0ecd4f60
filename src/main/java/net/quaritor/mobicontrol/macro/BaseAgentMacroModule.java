/*
 * Extends the shared macro bindings with agent-level replacers. It first calls the parent's
 * configureMacroItems, then adds several items to the same MacroItems set: the kiosk folder macro,
 * the custom data and custom attribute replacers, the enrolled user's email and five network
 * macros.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.customdata.CustomDataMacroItem;

/**
 * Base class to be extended by all macro replacer modules.
 */
public abstract class BaseAgentMacroModule extends BaseMacroModule {
    @Override
    protected void configureMacroItems(Multibinder<MacroItemReplacer> mapbinder) {
        // Calling super first keeps every base binding in the set; a subclass that overrides this
        // again must also call super or it loses all of these.
        super.configureMacroItems(mapbinder);
        // individual module should add their own specific macros
        mapbinder.addBinding().to(KioskFolderMacro.class);
        mapbinder.addBinding().to(CustomDataMacroItem.class);
        mapbinder.addBinding().to(CustomAttributeMacroItem.class);
        mapbinder.addBinding().to(EnrolledUserEmailMacro.class);
        mapbinder.addBinding().to(SsidNetworkMacro.class);
        mapbinder.addBinding().to(IpAddressNetworkMacro.class);
        mapbinder.addBinding().to(MacAddressNetworkMacro.class);
        mapbinder.addBinding().to(HostNameNetworkMacro.class);
        mapbinder.addBinding().to(RssiNetworkMacro.class);
    }
}
