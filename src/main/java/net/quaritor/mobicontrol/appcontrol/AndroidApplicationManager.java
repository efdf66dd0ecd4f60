/*
 * Answers application queries from PackageManager, running state from ActivityManager's process
 * list, and the foreground activity from ForegroundComponent. getApplicationsInfo builds on
 * getInstalledApps and getApplicationInfo, which combines isSystem, isLaunchEnabled,
 * isApplicationRunning and installerOf into each ApplicationInfo. Data wiping goes through
 * DevicePolicyManager on behalf of the agent's admin component, and its outcome is only logged.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The installed applications as Android's PackageManager and ActivityManager see them. An
 * application is managed when the agent installed it; its data is wiped through the device policy
 * the agent holds as device owner.
 */
public class AndroidApplicationManager implements ApplicationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidApplicationManager.class);

    private final Context context;
    private final PackageManager packageManager;
    private final ActivityManager activityManager;
    private final DevicePolicyManager devicePolicyManager;
    /**
     * The admin component that the device-policy call acts for, built once from the agent's
     * receiver class.
     */
    private final android.content.ComponentName admin;
    private final ForegroundComponent foregroundComponent;

    @Inject
    public AndroidApplicationManager(final Context context, final ForegroundComponent foregroundComponent) {
        this.context = context;
        this.foregroundComponent = foregroundComponent;
        packageManager = context.getPackageManager();
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = new android.content.ComponentName(context, AgentDeviceAdminReceiver.class);
    }

    @Override
    public List<String> getInstalledApps(final Types types) {
        final List<String> packages = new ArrayList<>();
        // Flags 0 lists every installed application with only its basic fields.
        for (final android.content.pm.ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            final boolean system = isSystem(info);
            // ALL keeps every package. Otherwise a package is kept when its system flag matches
            // the request, so SYSTEM keeps system apps and any other type keeps the rest.
            if (types == Types.ALL || (types == Types.SYSTEM) == system) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }

    /**
     * Null when no such package is installed.
     */
    @Override
    public ApplicationInfo getApplicationInfo(final String packageName) throws ManagerGenericException {
        final PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.debug("Package {} is not installed", packageName);
            // Returning null instead of throwing lets getApplicationsInfo skip packages removed
            // between listing and lookup.
            return null;
        }
        final android.content.pm.ApplicationInfo info = packageInfo.applicationInfo;
        if (info == null) {
            throw new ManagerGenericException("No application in package " + packageName);
        }
        final boolean system = isSystem(info);
        final CharSequence label = packageManager.getApplicationLabel(info);
        // Size is the byte length of the base APK file only, and 0 when there is no source path.
        final long size = info.sourceDir == null ? 0 : new File(info.sourceDir).length();
        // Label falls back to the package name and version to empty text. The argument after
        // launch-enabled is the negation of system, and the last is whether this agent is the
        // recorded installer.
        return new ApplicationInfo(label == null ? packageName : label.toString(),
                packageInfo.versionName == null ? "" : packageInfo.versionName, size,
                isApplicationRunning(packageName), isLaunchEnabled(info), !system, packageName, system,
                context.getPackageName().equals(installerOf(packageName)));
    }

    @Override
    public List<ApplicationInfo> getApplicationsInfo() throws ManagerGenericException {
        final List<ApplicationInfo> applications = new ArrayList<>();
        for (final String packageName : getInstalledApps(Types.ALL)) {
            // Each package costs a PackageManager lookup plus a scan of the running processes.
            final ApplicationInfo info = getApplicationInfo(packageName);
            if (info != null) {
                applications.add(info);
            }
        }
        return applications;
    }

    @Override
    public boolean isApplicationRunning(final String packageName) {
        final List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (final ActivityManager.RunningAppProcessInfo process : processes) {
                // A process matches either by its own name or by any package loaded into it.
                if (packageName.equals(process.processName)
                        || (process.pkgList != null && java.util.Arrays.asList(process.pkgList).contains(packageName))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the device policy to clear the application's data; true when the request was made.
     */
    @Override
    public boolean wipeApplicationData(final String packageName) throws ManagerGenericException {
        try {
            // The call returns before the wipe finishes, and the callback on the main executor
            // only logs, so a failed wipe never reaches the caller.
            devicePolicyManager.clearApplicationUserData(admin, packageName, context.getMainExecutor(),
                    (pkg, succeeded) -> LOGGER.debug("Data of {} cleared: {}", pkg, succeeded));
            return true;
        } catch (SecurityException e) {
            // A SecurityException becomes the checked ManagerGenericException carrying only its
            // message.
            throw new ManagerGenericException(e.getMessage());
        }
    }

    /**
     * True when the activity in front is one of the given ones.
     */
    @Override
    public boolean anyForegroundActivities(final List<String> activityDescriptors) {
        final ComponentName activity = foregroundComponent.getForegroundActivity();
        // Descriptors are compared in ComponentName.toString form; for example, package
        // com.example with class com.example.Main must appear as
        // ComponentInfo{com.example/com.example.Main}. A null foreground activity gives false.
        return activity != null && activityDescriptors.contains("ComponentInfo{" + activity.flattenToString() + "}");
    }

    private static boolean isSystem(final android.content.pm.ApplicationInfo info) {
        // Only FLAG_SYSTEM is tested, so an updated system app, which keeps that flag, still
        // counts as system.
        return (info.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private boolean isLaunchEnabled(final android.content.pm.ApplicationInfo info) {
        if (!info.enabled) {
            return false;
        }
        // Both the manifest enabled flag and the runtime setting must allow launch; DEFAULT,
        // ENABLED and DISABLED_UNTIL_USED all pass.
        final int setting = packageManager.getApplicationEnabledSetting(info.packageName);
        return setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
    }

    private String installerOf(final String packageName) {
        try {
            // Null when the package has vanished or no installer is recorded; the equals test in
            // getApplicationInfo then gives false.
            return packageManager.getInstallSourceInfo(packageName).getInstallingPackageName();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
