/*
 * Guice module that binds each device-setting manager interface to its DevicePolicyManager-based
 * class. It adds this module's script commands, keyed by command name, to the shared command map
 * qualified by Commands. It also binds the wallpaper service, a singleton wallpaper processor
 * qualified by Wallpaper, and the wallpaper entry in the map of apply-command handlers. Guice
 * merges the entries that other modules add to the same maps when it builds the injector.
 */
package net.quaritor.mobicontrol.device;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.dozemode.BatteryOptimizationManager;
import net.quaritor.mobicontrol.dozemode.BatteryOptimizeCommand;
import net.quaritor.mobicontrol.dozemode.DevicePolicyBatteryOptimizationManager;
import net.quaritor.mobicontrol.keyboard.AfwSetPreferredKeyboardCommand;
import net.quaritor.mobicontrol.keyboard.DevicePolicyKeyboardManager;
import net.quaritor.mobicontrol.keyboard.KeyboardManager;
import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.notification.AppNotificationSettingsCommand;
import net.quaritor.mobicontrol.notification.AppNotificationSettingsManager;
import net.quaritor.mobicontrol.notification.DevicePolicyAppNotificationSettingsManager;
import net.quaritor.mobicontrol.preferredactivities.ClearDefaultBrowserCommand;
import net.quaritor.mobicontrol.preferredactivities.ClearPreferredActivitiesCommand;
import net.quaritor.mobicontrol.preferredactivities.DefaultBrowserSettingManager;
import net.quaritor.mobicontrol.preferredactivities.DevicePolicyDefaultBrowserSettingManager;
import net.quaritor.mobicontrol.preferredactivities.DevicePolicyPreferredActivitiesManager;
import net.quaritor.mobicontrol.preferredactivities.PreferredActivitiesManager;
import net.quaritor.mobicontrol.preferredactivities.SetDefaultBrowserCommand;
import net.quaritor.mobicontrol.script.Commands;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.processor.ReportingFeatureProcessor;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.ApplyHandlers;
import net.quaritor.mobicontrol.script.command.DeviceRenameCommand;
import net.quaritor.mobicontrol.wallpaper.AndroidWallpaperManagerService;
import net.quaritor.mobicontrol.wallpaper.Wallpaper;
import net.quaritor.mobicontrol.wallpaper.WallpaperApplyCommandHandler;
import net.quaritor.mobicontrol.wallpaper.WallpaperManagerService;
import net.quaritor.mobicontrol.wallpaper.WallpaperProcessor;

/**
 * The script commands of single device settings, each on DevicePolicyManager: battery optimisation, the
 * notification settings of apps, the preferred keyboard, the default browser and preferred activities, and the
 * device's name; and the wallpaper payload ("apply Wallpaper") on WallpaperManager.
 */
@AfWReady
@Id("devicesettings")
public class DeviceSettingsModule extends AbstractModule {
    @Override
    protected void configure() {
        // These bindings carry no scope, so Guice creates a new manager for every injection point
        // that asks for one.
        bind(BatteryOptimizationManager.class).to(DevicePolicyBatteryOptimizationManager.class);
        bind(AppNotificationSettingsManager.class).to(DevicePolicyAppNotificationSettingsManager.class);
        bind(KeyboardManager.class).to(DevicePolicyKeyboardManager.class);
        bind(DefaultBrowserSettingManager.class).to(DevicePolicyDefaultBrowserSettingManager.class);
        bind(PreferredActivitiesManager.class).to(DevicePolicyPreferredActivitiesManager.class);

        // The Commands qualifier selects the shared map of script commands. A key added by two
        // modules makes injector creation fail, because this binder does not permit duplicates.
        final MapBinder<String, ScriptCommand> commands =
                MapBinder.newMapBinder(binder(), String.class, ScriptCommand.class, Commands.class);
        // Each key is the command's own NAME constant, so the name a script uses and the class
        // that runs it are declared together.
        commands.addBinding(BatteryOptimizeCommand.NAME).to(BatteryOptimizeCommand.class);
        commands.addBinding(AppNotificationSettingsCommand.NAME).to(AppNotificationSettingsCommand.class);
        commands.addBinding(AfwSetPreferredKeyboardCommand.NAME).to(AfwSetPreferredKeyboardCommand.class);
        commands.addBinding(ClearDefaultBrowserCommand.NAME).to(ClearDefaultBrowserCommand.class);
        commands.addBinding(SetDefaultBrowserCommand.NAME).to(SetDefaultBrowserCommand.class);
        commands.addBinding(ClearPreferredActivitiesCommand.NAME).to(ClearPreferredActivitiesCommand.class);
        commands.addBinding(DeviceRenameCommand.NAME).to(DeviceRenameCommand.class);

        bind(WallpaperManagerService.class).to(AndroidWallpaperManagerService.class);
        // A singleton scope, so every injection of the Wallpaper-qualified reporting processor
        // shares one WallpaperProcessor.
        bind(ReportingFeatureProcessor.class).annotatedWith(Wallpaper.class).to(WallpaperProcessor.class).in(Singleton.class);
        // A separate map keyed by the apply-command type: the handler's NAME decides which apply
        // command reaches WallpaperApplyCommandHandler.
        MapBinder.newMapBinder(binder(), String.class, ApplyCommandHandler.class, ApplyHandlers.class)
                .addBinding(WallpaperApplyCommandHandler.NAME).to(WallpaperApplyCommandHandler.class);
    }
}
