/*
 * A Guice module that gathers macro replacers into annotated sets. configure builds the MacroItems
 * set binder and hands it to the overridable configureMacroItems, which subclasses extend by
 * chaining through super. It then binds a separate FolderMacroItems set of three SD card folder
 * macros and binds MacroReplacer as a singleton. Because both sets come from Multibinder, every
 * addBinding call from this class or a subclass adds to the one shared set for its annotation.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

/**
 * Base class to be extended by all macro replacer modules.
 */
public abstract class BaseMacroModule extends AbstractModule {

    @Override
    protected void configure() {
        // getMapBinder is protected, so a subclass could supply a different set binder; every
        // binding made in configureMacroItems goes to whatever it returns.
        final Multibinder<MacroItemReplacer> mapbinder = getMapBinder();
        configureMacroItems(mapbinder);

        // The folder set is built outside the overridable hook, so overriding configureMacroItems
        // cannot drop these three folder macros.
        configureFolderMacroItems();

        // One MacroReplacer instance is shared by everything this injector builds.
        bind(MacroReplacer.class).in(Singleton.class);
    }

    protected Multibinder<MacroItemReplacer> getMapBinder() {
        // Multibinder merges calls with the same element type and annotation into one set, even
        // across modules, so this adds to the set rather than replacing it.
        return Multibinder.newSetBinder(binder(), MacroItemReplacer.class, MacroItems.class);
    }

    private void configureFolderMacroItems() {
        final Multibinder<MacroItem> mapbinder = Multibinder.newSetBinder(
                binder(), MacroItem.class, FolderMacroItems.class);
        // These three classes are also added to the MacroItems set in configureMacroItems, so each
        // is reachable through both sets.
        mapbinder.addBinding().to(RemovableSdCardMacro.class);
        mapbinder.addBinding().to(InternalSdCardMacro.class);
        mapbinder.addBinding().to(RemovableSdCardFileDirMacro.class);
    }

    /**
     * Configure macro items in the Multibinder.
     *
     * @param mapbinder mapbinder
     */
    protected void configureMacroItems(Multibinder<MacroItemReplacer> mapbinder) {
        // MacroItem subclasses and direct MacroItemReplacer implementations share this one set;
        // each class bound here must be assignable to MacroItemReplacer or binding fails to
        // compile.
        mapbinder.addBinding().to(McDeviceLocationMacro.class);
        mapbinder.addBinding().to(ImeiMacro.class);
        mapbinder.addBinding().to(PersonalizedDeviceNameMacro.class);

        mapbinder.addBinding().to(McSiteNameMacro.class);
        mapbinder.addBinding().to(SdCardMacro.class);
        mapbinder.addBinding().to(InternalSdCardMacro.class);
        mapbinder.addBinding().to(RemovableSdCardMacro.class);
        mapbinder.addBinding().to(RemovableSdCardFileDirMacro.class);
        mapbinder.addBinding().to(SerialNumMacro.class);
        mapbinder.addBinding().to(TmpMacro.class);
        mapbinder.addBinding().to(UserNameMacro.class);
        mapbinder.addBinding().to(FileSyncMacro.class);
        mapbinder.addBinding().to(PhoneNumberMacro.class);

        mapbinder.addBinding().to(PackageFolderMacro.class);
        mapbinder.addBinding().to(AppDataFolderMacro.class);
        mapbinder.addBinding().to(LogsFolderMacro.class);
        mapbinder.addBinding().to(SharedDataFolderMacro.class);
        mapbinder.addBinding().to(DownloadsFolderMacro.class);
        mapbinder.addBinding().to(MCMacro.class);
        mapbinder.addBinding().to(DsListMacro.class);

        // new device information macros
        mapbinder.addBinding().to(BatteryStatusMacro.class);
        mapbinder.addBinding().to(DeviceNameMacro.class);
        mapbinder.addBinding().to(McDeviceNameMacro.class);
        mapbinder.addBinding().to(EnrolledUserDomainMacro.class);
        mapbinder.addBinding().to(EnrolledUserUpnMacro.class);
        mapbinder.addBinding().to(EnrolledUserUsernameMacro.class);
        mapbinder.addBinding().to(ImsiMacro.class);
        mapbinder.addBinding().to(ManufacturerMacro.class);
        mapbinder.addBinding().to(ModelMacro.class);
        mapbinder.addBinding().to(PlatformMacro.class);
        mapbinder.addBinding().to(OsVersionMacro.class);
        mapbinder.addBinding().to(DeviceIdMacro.class);
        mapbinder.addBinding().to(DeviceDateTimeMacro.class);
        mapbinder.addBinding().to(IccidMacro.class);
        mapbinder.addBinding().to(AgentVersionCodeMacro.class);
        mapbinder.addBinding().to(AgentVersionNameMacro.class);
        mapbinder.addBinding().to(OemVersionMacro.class);
        mapbinder.addBinding().to(CellProviderMacro.class);
    }
}
