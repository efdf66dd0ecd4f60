/*
 * A Guice module that binds the admin interfaces to their Android-backed implementations. A
 * binding with no scope gives each injection point a new instance. The bindings marked Singleton
 * share one instance across the injector. The password bindings and the licence bindings follow
 * the same pattern.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.auth.ActivePasswordSufficiencyChecker;
import net.quaritor.mobicontrol.auth.BasePasswordPolicyStorage;
import net.quaritor.mobicontrol.auth.DefaultPasswordPolicyStorage;
import net.quaritor.mobicontrol.auth.DefaultPasswordQualityManager;
import net.quaritor.mobicontrol.auth.DevicePolicyPasswordPolicyManager;
import net.quaritor.mobicontrol.auth.DevicePolicyResetPassCodeService;
import net.quaritor.mobicontrol.auth.PasswordPolicyManager;
import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import net.quaritor.mobicontrol.auth.PasswordQualityManager;
import net.quaritor.mobicontrol.auth.ResetPassCodeService;
import net.quaritor.mobicontrol.license.LicenseActivationManager;
import net.quaritor.mobicontrol.license.RefusingLicenseActivationManager;
import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.pendingaction.JsonPendingActionStorage;
import net.quaritor.mobicontrol.pendingaction.PendingActionStorage;

/**
 * Device administration on Android's DevicePolicyManager: admin and user mode, the password policy and the
 * pass code reset, root detection and the platform licence.
 */
@AfWReady
@Id("admin")
public class AdminModule extends AbstractModule {
    @Override
    protected void configure() {
        // The Singleton scope is on the AdminModeManager binding. Code that asks for
        // DefaultAdminModeManager directly gets an instance separate from the shared one.
        bind(AdminModeManager.class).to(DefaultAdminModeManager.class).in(Singleton.class);
        // This untargeted binding of a concrete class makes one AdminContext.
        // AgentDeviceAdminReceiver and every other injection point share it.
        bind(AdminContext.class).in(Singleton.class);
        // This binding is unscoped, so each injection builds a new
        // AndroidDevicePolicyManagerHandler. Each one looks up DevicePolicyManager and makes its
        // ComponentName in its constructor.
        bind(DevicePolicyManagerHandler.class).to(AndroidDevicePolicyManagerHandler.class);
        bind(DeviceAdministrationManager.class).to(DefaultDeviceAdministrationManager.class);
        // The @Inject constructor of SuBinaryRootDetector uses an empty root, so it probes the su
        // paths as absolute file paths.
        bind(DeviceRootDetector.class).to(SuBinaryRootDetector.class);
        bind(AdminNotificationManager.class).to(DeviceAdminNotificationManager.class);
        bind(DeviceAdminStartupAgentListener.class).in(Singleton.class);

        bind(PasswordQualityManager.class).to(DefaultPasswordQualityManager.class);
        bind(PasswordPolicyManager.class).to(DevicePolicyPasswordPolicyManager.class);
        bind(BasePasswordPolicyStorage.class).to(DefaultPasswordPolicyStorage.class);
        bind(ActivePasswordSufficiencyChecker.class).in(Singleton.class);
        bind(ResetPassCodeService.class).to(DevicePolicyResetPassCodeService.class);
        bind(PasswordPolicyProcessor.class).in(Singleton.class);

        bind(LicenseActivationManager.class).to(RefusingLicenseActivationManager.class);
        bind(PendingActionStorage.class).to(JsonPendingActionStorage.class);
    }
}
