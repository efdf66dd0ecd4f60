/*
 * Guice module that wires the device snapshot. It binds Snapshot to one shared EnterpriseSnapshot
 * and binds the cipher, plugin-info manager and certificate detector implementations. It declares
 * the alert item map and collects every snapshot item class into the set marked with
 * SnapshotItems. Guice builds each listed item class through its injectable constructor and hands
 * the finished set to EnterpriseSnapshot's constructor, so the items added here are the ones the
 * snapshot holds. It also provides AgentVersion, which it derives from the build's version name
 * and code.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.comm.misc.AlgAES;
import net.quaritor.comm.misc.SymmetricAlgorithm;
import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.mobicontrol.agent.snapshot.AgentVersionItem;
import net.quaritor.mobicontrol.agent.snapshot.BuildNumberItem;
import net.quaritor.mobicontrol.agent.snapshot.FeatureListItem;
import net.quaritor.mobicontrol.alert.AlertSnapshotItem;
import net.quaritor.mobicontrol.alert.Alerts;
import net.quaritor.mobicontrol.alert.alertitems.AlertItem;
import net.quaritor.mobicontrol.apn.SelectedApnItem;
import net.quaritor.mobicontrol.auth.PassCodePresentStatus;
import net.quaritor.mobicontrol.configuration.MdmPluginInfoManager;
import net.quaritor.mobicontrol.configuration.NoOpMdmPluginInfoManager;
import net.quaritor.mobicontrol.customdata.CustomDataSnapshotItem;
import net.quaritor.mobicontrol.geofence.GeofenceSnapshotItem;
import net.quaritor.mobicontrol.script.javascriptengine.JavaScriptCustomApiVersionItem;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineSnapshotItem;
import net.quaritor.mobicontrol.shield.scan.AntivirusScanDataItem;
import net.quaritor.mobicontrol.shield.scan.ScanItem;
import net.quaritor.mobicontrol.signature.AndroidCertificateDetector;
import net.quaritor.mobicontrol.signature.CertificateDetector;
import net.quaritor.mobicontrol.signature.snapshot.DeviceAgentCertificate;
import net.quaritor.mobicontrol.signature.snapshot.PlatformCertificate;
import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.util.BuildConfigConstants;
import net.quaritor.mobicontrol.util.ParseUtils;

/**
 * Binds the {@link SnapshotItems} set: every snapshot item in the build whose source is there. Of the two items
 * writing BuildSecurityPatch, {@link DeviceSecurityPatchLevelItem} (Build's patch level) is the one bound. Left out:
 * OSType ({@link AgentPlatformType}: the tree holds no value for it), ExchangeIds (the Exchange device id is not
 * joined), {@link SupportedApiItem} (no RC plugin detector) and the vendor MDM certificate list.
 */
@AfWReady
@Id("snapshot")
public class SnapshotModule extends AbstractModule {
    /**
     * Only declares bindings. Nothing is built until the injector asks for it, so each item class
     * listed below must be injectable or injector creation fails.
     */
    @Override
    protected void configure() {
        // One snapshot: its id and last sent values are shared by whoever updates, sends or clears it.
        bind(Snapshot.class).to(EnterpriseSnapshot.class).in(Singleton.class);
        // AuthData's cipher; no plugin is installed beside the agent, so MdmPluginVersion is empty
        bind(SymmetricAlgorithm.class).to(AlgAES.class);
        bind(MdmPluginInfoManager.class).to(NoOpMdmPluginInfoManager.class);
        bind(CertificateDetector.class).to(AndroidCertificateDetector.class);
        // ARV lists the alert rules; the tree numbers no alert items, so only custom-data (EX) events resolve
        MapBinder.newMapBinder(binder(), Integer.class, AlertItem.class, Alerts.class);
        // Each addBinding line below puts one more item class into the set under the SnapshotItems
        // annotation. Adding a snapshot value means adding its item class here, and removing a
        // line drops that value from every snapshot sent.
        final Multibinder<SnapshotItem> items = Multibinder.newSetBinder(binder(), SnapshotItem.class, SnapshotItems.class);
        items.addBinding().to(FeatureListItem.class);
        items.addBinding().to(GeofenceSnapshotItem.class);
        items.addBinding().to(QuarantineSnapshotItem.class);
        items.addBinding().to(ScanItem.class);
        items.addBinding().to(CustomDataSnapshotItem.class);
        items.addBinding().to(AgentVersionItem.class);
        items.addBinding().to(BuildNumberItem.class);
        items.addBinding().to(AlertSnapshotItem.class);
        items.addBinding().to(SelectedApnItem.class);
        items.addBinding().to(JavaScriptCustomApiVersionItem.class);
        items.addBinding().to(AntivirusScanDataItem.class);
        items.addBinding().to(AccountsConfiguredItem.class);
        items.addBinding().to(ActiveSubscriptionsItem.class);
        items.addBinding().to(AdminModeItem.class);
        items.addBinding().to(AndroidApiLevelItem.class);
        items.addBinding().to(AndroidBuildNumber.class);
        items.addBinding().to(AsuLevelSnapshotItem.class);
        items.addBinding().to(AuthenticationInfo.class);
        items.addBinding().to(BatteryChargingStatusItem.class);
        items.addBinding().to(BatteryLevel.class);
        items.addBinding().to(BluetoothMacItem.class);
        items.addBinding().to(BssidNumber.class);
        items.addBinding().to(CloudMessagingType.class);
        items.addBinding().to(ConnectionState.class);
        items.addBinding().to(CurrentCarrier.class);
        items.addBinding().to(DataCollectionVersions.class);
        items.addBinding().to(DeviceAgentCertificate.class);
        items.addBinding().to(DeviceClass.class);
        items.addBinding().to(DeviceCurrentTime.class);
        items.addBinding().to(DeviceDisplayLanguage.class);
        items.addBinding().to(DeviceManufactureName.class);
        items.addBinding().to(DeviceModel.class);
        items.addBinding().to(DeviceName.class);
        items.addBinding().to(DevicePlatformName.class);
        items.addBinding().to(DeviceSecurityPatchLevelItem.class);
        items.addBinding().to(DynamicAdminPasswordItem.class);
        items.addBinding().to(HardwareSerialItem.class);
        items.addBinding().to(ImeiItem.class);
        items.addBinding().to(ImeiListItem.class);
        items.addBinding().to(InternalStorageFree.class);
        items.addBinding().to(InternalStorageTotal.class);
        items.addBinding().to(LockScreenMessage.class);
        items.addBinding().to(LogonTime.class);
        items.addBinding().to(MacAddress.class);
        items.addBinding().to(MdmPluginVersion.class);
        items.addBinding().to(NetworkInfoItem.class);
        items.addBinding().to(NetworkTypeItem.class);
        items.addBinding().to(NewMdmPluginInstallCmdReceived.class);
        items.addBinding().to(OsVersionItem.class);
        items.addBinding().to(PassCodePresentStatus.class);
        items.addBinding().to(PasscodeIsCompliantWithProfiles.class);
        items.addBinding().to(PersonalizedDeviceName.class);
        items.addBinding().to(PlatformCertificate.class);
        items.addBinding().to(PlayIntegrityAttestationItem.class);
        items.addBinding().to(ProcessorName.class);
        items.addBinding().to(ProcessorType.class);
        items.addBinding().to(RamFree.class);
        items.addBinding().to(RamTotal.class);
        items.addBinding().to(RcLibraryVersion.class);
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
        items.addBinding().to(SnapshotName.class);
        items.addBinding().to(SnapshotType.class);
        items.addBinding().to(SsidNumber.class);
        items.addBinding().to(SupportInfoVersion.class);
        items.addBinding().to(TemConfigurationVersions.class);
        items.addBinding().to(TermsAndConditions.class);
        items.addBinding().to(UserName.class);
        items.addBinding().to(UserPasswordDefined.class);
        items.addBinding().to(VpnIpAddressItem.class);
        // Last element of the set. Any new item line goes inside configure, alongside these.
        items.addBinding().to(WifiMacItem.class);
    }

    /**
     * The agent's version as its package declares it: versionName "major.sub.revision" (the minor version holds
     * sub and revision as two digits, as {@link AgentVersion#getFullVersion()} reads it) and versionCode as the build.
     */
    @Provides
    AgentVersion provideAgentVersion(final BuildConfigConstants buildConfigConstants) {
        // split takes a regular expression, so the dot is escaped. An unescaped "." would match
        // every character and leave no parts.
        final String[] names = buildConfigConstants.getVersionName().split("\\.");
        // Holds major, sub and revision. Unfilled entries stay 0, so "15" gives 15, 0, 0.
        final int[] parts = new int[3];
        for (int i = 0; i < Math.min(names.length, parts.length); i++) {
            // A part that ParseUtils cannot turn into a number (an absent result) counts as 0. For
            // example, "7.x.1" gives 7, 0, 1.
            parts[i] = ParseUtils.parseInteger(names[i]).or(0);
        }
        // The minor value packs sub and revision as two decimal digits. For example, versionName
        // "15.4.2" gives parts 15, 4, 2 and minor 4*10+2 = 42, so the result is
        // AgentVersion(versionCode, 15, 42, absent).
        return new AgentVersion(buildConfigConstants.getVersionCode(), parts[0], parts[1] * 10 + parts[2], Optional.absent());
    }
}
