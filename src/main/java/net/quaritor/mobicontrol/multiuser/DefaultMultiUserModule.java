/*
 * Guice module with id "multiuser" that adds a concrete multi-user manager, shared-device helpers,
 * and device interactivity and alarm-timeout implementations to the base multi-user bindings. It
 * runs the base configure() first, so MultiUserService stays bound, then maps each interface to
 * its implementation.
 */
package net.quaritor.mobicontrol.multiuser;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.device.AndroidInteractivityManager;
import net.quaritor.mobicontrol.device.InteractivityManager;
import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.shareddevice.AfwManagedDeviceSharedDeviceManager;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceInactivityLogoutProcessor;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceLogoutHelper;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager;
import net.quaritor.mobicontrol.util.AlarmTimeout;
import net.quaritor.mobicontrol.util.SchedulerAlarmTimeout;

@Id("multiuser")
@AfWReady
public class DefaultMultiUserModule extends BaseMultiUserModule {

    /**
     * Every injection of McMultiUserManager gets the same single DefaultMultiUserManager instance. The shared-device
     * subscribers (login status, logout notice, inactivity logout) are singletons, so each subscribes once, at start.
     */
    @Override
    protected void configure() {
        // Without this call MultiUserService would lose its binding, because Guice runs the base
        // configure() only through super.
        super.configure();
        bind(McMultiUserManager.class)
                .to(DefaultMultiUserManager.class)
                .in(Singleton.class);
        bind(SharedDeviceManager.class).to(AfwManagedDeviceSharedDeviceManager.class).in(Singleton.class);
        bind(SharedDeviceLogoutHelper.class).in(Singleton.class);
        bind(SharedDeviceInactivityLogoutProcessor.class).in(Singleton.class);
        // These two have no scope, so Guice builds a new AndroidInteractivityManager or
        // SchedulerAlarmTimeout for each injection.
        bind(InteractivityManager.class).to(AndroidInteractivityManager.class);
        bind(AlarmTimeout.class).to(SchedulerAlarmTimeout.class);
    }
}
