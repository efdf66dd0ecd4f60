package net.quaritor.mobicontrol.snapshot;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.agent.snapshot.FeatureListItem;
import net.quaritor.mobicontrol.auth.PassCodePresentStatus;
import net.quaritor.mobicontrol.customdata.CustomDataSnapshotItem;
import net.quaritor.mobicontrol.geofence.GeofenceSnapshotItem;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineSnapshotItem;
import net.quaritor.mobicontrol.shield.scan.ScanItem;
import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;

/**
 * Binds the {@link SnapshotItems} set: every snapshot item in the build. Of the two items writing
 * BuildSecurityPatch, {@link DeviceSecurityPatchLevelItem} (Build's patch level) is the one bound.
 */
@AfWReady
@Id("snapshot")
public class SnapshotModule extends AbstractModule {
    @Override
    protected void configure() {
        // One snapshot: its id and last sent values are shared by whoever updates, sends or clears it.
        bind(Snapshot.class).to(EnterpriseSnapshot.class).in(Singleton.class);
        final Multibinder<SnapshotItem> items = Multibinder.newSetBinder(binder(), SnapshotItem.class, SnapshotItems.class);
        items.addBinding().to(FeatureListItem.class);
        items.addBinding().to(GeofenceSnapshotItem.class);
        items.addBinding().to(QuarantineSnapshotItem.class);
        items.addBinding().to(ScanItem.class);
        items.addBinding().to(CustomDataSnapshotItem.class);
        items.addBinding().to(AccountsConfiguredItem.class);
        items.addBinding().to(ActiveSubscriptionsItem.class);
        items.addBinding().to(AndroidApiLevelItem.class);
        items.addBinding().to(AndroidBuildNumber.class);
        items.addBinding().to(AsuLevelSnapshotItem.class);
        items.addBinding().to(BatteryChargingStatusItem.class);
        items.addBinding().to(BatteryLevel.class);
        items.addBinding().to(BluetoothMacItem.class);
        items.addBinding().to(BssidNumber.class);
        items.addBinding().to(CloudMessagingType.class);
        items.addBinding().to(ConnectionState.class);
        items.addBinding().to(CurrentCarrier.class);
        items.addBinding().to(DataCollectionVersions.class);
        items.addBinding().to(DeviceCurrentTime.class);
        items.addBinding().to(DeviceDisplayLanguage.class);
        items.addBinding().to(DeviceManufactureName.class);
        items.addBinding().to(DeviceModel.class);
        items.addBinding().to(DevicePlatformName.class);
        items.addBinding().to(DeviceSecurityPatchLevelItem.class);
        items.addBinding().to(HardwareSerialItem.class);
        items.addBinding().to(ImeiItem.class);
        items.addBinding().to(ImeiListItem.class);
        items.addBinding().to(InternalStorageFree.class);
        items.addBinding().to(InternalStorageTotal.class);
        items.addBinding().to(LockScreenMessage.class);
        items.addBinding().to(MacAddress.class);
        items.addBinding().to(NetworkInfoItem.class);
        items.addBinding().to(NetworkTypeItem.class);
        items.addBinding().to(NewMdmPluginInstallCmdReceived.class);
        items.addBinding().to(OsVersionItem.class);
        items.addBinding().to(PassCodePresentStatus.class);
        items.addBinding().to(PasscodeIsCompliantWithProfiles.class);
        items.addBinding().to(PlayIntegrityAttestationItem.class);
        items.addBinding().to(ProcessorName.class);
        items.addBinding().to(ProcessorType.class);
        items.addBinding().to(RamFree.class);
        items.addBinding().to(RamTotal.class);
        items.addBinding().to(RepeatedRcDetectionFailureItem.class);
        items.addBinding().to(RssiLevel.class);
        items.addBinding().to(SDStorageFree.class);
        items.addBinding().to(SDStorageTotal.class);
        items.addBinding().to(SIMCarrier.class);
        items.addBinding().to(SafetyNetAttestationItem.class);
        items.addBinding().to(SeLinuxVersionItem.class);
        items.addBinding().to(SecureSettingsAndroidIdItem.class);
        items.addBinding().to(SecurityStatus.class);
        items.addBinding().to(SerialNumber.class);
        items.addBinding().to(SimCardSerialNumber.class);
        items.addBinding().to(SimCardSubscriberId.class);
        items.addBinding().to(SnapshotId.class);
        items.addBinding().to(SnapshotType.class);
        items.addBinding().to(SsidNumber.class);
        items.addBinding().to(TemConfigurationVersions.class);
        items.addBinding().to(TermsAndConditions.class);
        items.addBinding().to(UserPasswordDefined.class);
        items.addBinding().to(VpnIpAddressItem.class);
        items.addBinding().to(WifiMacItem.class);
    }
}
