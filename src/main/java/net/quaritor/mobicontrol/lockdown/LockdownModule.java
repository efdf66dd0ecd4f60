package net.quaritor.mobicontrol.lockdown;

import com.google.common.collect.ImmutableList;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

import net.quaritor.mobicontrol.appops.AppOpsPermissionManager;
import net.quaritor.mobicontrol.appops.NoopPermissionManager;
import net.quaritor.mobicontrol.launcher.DevicePolicyHomeLauncherManager;
import net.quaritor.mobicontrol.launcher.HomeLauncherManager;
import net.quaritor.mobicontrol.lockdown.android.BroadcastSimStateHelper;
import net.quaritor.mobicontrol.lockdown.android.DevicePolicyLockdownManager;
import net.quaritor.mobicontrol.lockdown.android.DevicePolicySystemUiManager;
import net.quaritor.mobicontrol.lockdown.android.LocationSpeedTracker;
import net.quaritor.mobicontrol.lockdown.android.LoggingSplashScreenLockdownManager;
import net.quaritor.mobicontrol.lockdown.speed.SpeedTracker;
import net.quaritor.mobicontrol.lockdown.template.DefaultMenuMarkupBuilder;
import net.quaritor.mobicontrol.lockdown.template.MenuMarkupBuilder;
import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.permission.AppOpsPermissionListener;
import net.quaritor.mobicontrol.permission.NoopAppsPermissionListener;

import java.util.List;

/**
 * The kiosk lockdown: the processor that asks for the platform (MDM) licence before any change, the kiosk as home,
 * the menu page and the managers on DevicePolicyManager. The restrictions hide the launchers and apply the hard or
 * polling blacklist of the application control module.
 */
@AfWReady
@Id("lockdown")
public class LockdownModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(LockdownProcessor.class).to(EnterpriseLockdownProcessor.class);
        bind(EnterpriseLockdownProcessor.class).in(Singleton.class);
        bind(LockdownTemplateService.class).in(Singleton.class);
        bind(LockdownRestrictionsService.class).to(EnterpriseLockdownRestrictionsService.class).in(Singleton.class);
        // The settings app is blocked in the kiosk; no settings screen is allowed beyond the menu's items.
        bind(new TypeLiteral<List<String>>() { }).annotatedWith(Names.named("Blocked Packages"))
                .toInstance(ImmutableList.of("com.android.settings"));
        bind(new TypeLiteral<List<String>>() { }).annotatedWith(Names.named("allowed Components"))
                .toInstance(ImmutableList.<String>of());
        bind(SamsungPackageDisablingService.class).to(NoopSamsungPackageDisablingService.class);

        bind(LockdownManager.class).to(DevicePolicyLockdownManager.class);
        bind(DevicePolicySystemUiManager.class).in(Singleton.class);
        bind(SystemUiManager.class).to(DevicePolicySystemUiManager.class);
        bind(LockScreenManager.class).to(DevicePolicySystemUiManager.class);
        bind(LockdownStatusBarManager.class).to(DevicePolicySystemUiManager.class);
        bind(StatusBarEnabler.class).to(DevicePolicySystemUiManager.class);
        bind(SplashScreenLockdownManager.class).to(LoggingSplashScreenLockdownManager.class);
        bind(SpeedTracker.class).to(LocationSpeedTracker.class).in(Singleton.class);
        bind(SimStateHelper.class).to(BroadcastSimStateHelper.class);
        bind(MenuMarkupBuilder.class).to(DefaultMenuMarkupBuilder.class).in(Singleton.class);
        bind(HomeLauncherManager.class).to(DevicePolicyHomeLauncherManager.class);

        // The device owner draws its kiosk without the draw-over app op.
        bind(AppOpsPermissionManager.class).annotatedWith(Names.named("draw_over")).to(NoopPermissionManager.class);
        bind(AppOpsPermissionListener.class).annotatedWith(Names.named("draw_over")).to(NoopAppsPermissionListener.class);
    }
}
