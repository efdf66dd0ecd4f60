/*
 * Guice bindings for feature control. Each feature's manager interface is bound to its Android
 * implementation. The eight DeviceFeature classes are gathered into one Multibinder set, which
 * DefaultDeviceFeatureProcessor receives as Set<DeviceFeature>. The processor is exposed as
 * DeviceFeatureProcessor through a single singleton, with FeatureHandler bound to its default
 * implementation.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.featurecontrol.android.AirplaneModeRestrictionManager;
import net.quaritor.mobicontrol.featurecontrol.android.DevicePolicyBluetoothContactSharingManager;
import net.quaritor.mobicontrol.featurecontrol.android.DevicePolicyCameraManager;
import net.quaritor.mobicontrol.featurecontrol.android.DevicePolicyScreenCaptureManager;
import net.quaritor.mobicontrol.featurecontrol.android.PlayStoreHidingManager;
import net.quaritor.mobicontrol.featurecontrol.android.UnknownSourcesRestrictionManager;
import net.quaritor.mobicontrol.featurecontrol.android.WifiChangesRestrictionManager;
import net.quaritor.mobicontrol.featurecontrol.android.WifiProfilesRestrictionManager;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableUnknownSourcesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableUnknownSourcesManager;
import net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality.DisableAirplaneModeFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality.DisableCameraFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality.DisableScreenCaptureFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.playstore.DisablePlaystoreAccessFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.playstore.DisablePlaystoreAccessFeatureManager;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.DisableWifiChangesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.DisableWifiProfilesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.WifiChangesManager;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.WifiProfilesManager;
import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;

/**
 * The device features of the "DeviceFeature" section, each on its DevicePolicyManager switch or user restriction,
 * and the processor that applies them.
 */
@AfWReady
@Id("featurecontrol")
public class FeatureControlModule extends AbstractModule {
    @Override
    protected void configure() {
        // Any class that injects one of these manager interfaces gets the implementation named
        // here; swapping an implementation only needs a change on that line.
        bind(DisableCameraFeatureManager.class).to(DevicePolicyCameraManager.class);
        bind(ScreenCaptureFeatureManager.class).to(DevicePolicyScreenCaptureManager.class);
        bind(AirplaneModeFeatureManager.class).to(AirplaneModeRestrictionManager.class);
        bind(DisableUnknownSourcesManager.class).to(UnknownSourcesRestrictionManager.class);
        bind(DisableBluetoothContactSharingManager.class).to(DevicePolicyBluetoothContactSharingManager.class);
        bind(DisablePlaystoreAccessFeatureManager.class).to(PlayStoreHidingManager.class);
        bind(WifiChangesManager.class).to(WifiChangesRestrictionManager.class);
        bind(WifiProfilesManager.class).to(WifiProfilesRestrictionManager.class);

        // The Multibinder merges every addBinding below into one Set<DeviceFeature>; a feature
        // added here reaches the processor through that set.
        final Multibinder<DeviceFeature> features = Multibinder.newSetBinder(binder(), DeviceFeature.class);
        features.addBinding().to(DisableCameraFeature.class);
        // Screen capture is the only feature given a singleton scope in this module; the others
        // get no scope here.
        features.addBinding().to(DisableScreenCaptureFeature.class).in(Singleton.class);
        features.addBinding().to(DisableAirplaneModeFeature.class);
        features.addBinding().to(DisableUnknownSourcesFeature.class);
        features.addBinding().to(AfwDisableBluetoothContactSharingFeature.class);
        features.addBinding().to(DisablePlaystoreAccessFeature.class);
        features.addBinding().to(DisableWifiChangesFeature.class);
        features.addBinding().to(DisableWifiProfilesFeature.class);

        bind(FeatureHandler.class).to(DefaultFeatureHandler.class);
        // DeviceFeatureProcessor resolves through the singleton DefaultDeviceFeatureProcessor
        // binding, so both keys share one instance.
        bind(DeviceFeatureProcessor.class).to(DefaultDeviceFeatureProcessor.class);
        bind(DefaultDeviceFeatureProcessor.class).in(Singleton.class);
    }
}
