package net.quaritor.mobicontrol.packager;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.script.Commands;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.ApplyHandlers;

/**
 * Binds the packager: the descriptors of the server's packages and of the package files scripts install, the
 * processor and its Android installer, the status reports, and the package commands of the script engine.
 */
@AfWReady
@Id("packager")
public class PackagerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(PackageDescriptorFactory.class).to(DefaultPackageDescriptorFactory.class);
        bind(PackageDownloadDescriptorFactory.class).to(DefaultPackageDownloadDescriptorFactory.class);
        bind(PackageInstallerServiceAdapter.class).to(AndroidPackageInstallerServiceAdapter.class);
        // One registry: the processor adds the listeners that the installer calls.
        bind(PackageInstallationListenerRegistry.class).in(Singleton.class);

        final MapBinder<String, ScriptCommand> commands =
                MapBinder.newMapBinder(binder(), String.class, ScriptCommand.class, Commands.class);
        commands.addBinding(InstallPackageCommand.NAME).to(InstallPackageCommand.class);
        commands.addBinding(UninstallPackage.NAME).to(UninstallPackage.class);
        commands.addBinding(AbortPackageCommand.NAME).to(AbortPackageCommand.class);
        commands.addBinding(FinishPackageCommand.NAME).to(FinishPackageCommand.class);
        MapBinder.newMapBinder(binder(), String.class, ApplyCommandHandler.class, ApplyHandlers.class)
                .addBinding(ApplyPackagesHandler.NAME).to(ApplyPackagesHandler.class);
    }
}
