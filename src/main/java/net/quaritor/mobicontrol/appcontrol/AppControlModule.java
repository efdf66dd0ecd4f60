package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.kotlin.DefaultDispatcherProvider;
import net.quaritor.kotlin.DispatcherProvider;
import net.quaritor.mobicontrol.appcontrol.command.BaseUninstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.UninstallCommand;
import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.script.Commands;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.snapshot.ProgramListItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItems;

/**
 * Binds application control: the installed applications on Android's PackageManager, the list of them
 * that the snapshot carries, kept up to date from the package broadcasts, and its refresh command.
 */
@AfWReady
@Id("appcontrol")
public class AppControlModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ApplicationManager.class).to(AndroidApplicationManager.class);
        bind(PackageManagerHelper.class).to(AndroidPackageManagerHelper.class);
        bind(DispatcherProvider.class).to(DefaultDispatcherProvider.class);
        bind(MessageDataRetriever.class).to(PackageNameMessageDataRetriever.class);
        // One list, filled at start and changed by the package messages the collector listens to.
        bind(InstalledApplicationsList.class).to(DefaultInstalledApplicationsList.class).in(Singleton.class);
        bind(ApplicationListCollector.class).to(DefaultApplicationListCollector.class).in(Singleton.class);
        bind(PackageBroadcastForwarder.class).in(Singleton.class);
        bind(ApplicationLockManager.class).to(DevicePolicyApplicationLockManager.class);
        bind(ApplicationUninstallationManager.class).to(PackageInstallerUninstallationManager.class);

        final MapBinder<String, ScriptCommand> commands =
                MapBinder.newMapBinder(binder(), String.class, ScriptCommand.class, Commands.class);
        commands.addBinding(RefreshInstalledApplicationListCommand.NAME).to(RefreshInstalledApplicationListCommand.class);
        commands.addBinding(BaseUninstallCommand.NAME).to(UninstallCommand.class);
        Multibinder.newSetBinder(binder(), SnapshotItem.class, SnapshotItems.class).addBinding().to(ProgramListItem.class);
    }
}
