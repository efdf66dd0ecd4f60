/*
 * Robolectric tests of the EnterpriseSnapshot the agent's injector builds. They set the device
 * state through Android shadows: battery broadcast, Wi-Fi, telephony, storage stats, memory,
 * secure settings, device name and the agent's package info. They then read the values back from
 * the snapshot's serialized form. send runs update, serializes into a SotiDataBuffer, rewinds it
 * and parses the string as a KeyValueString, so repeated sends on one snapshot show which items
 * reappear. The first send carries every item with SnapshotID 0; later sends raise the id by one
 * and carry the partial items always and the others only when their value changed.
 */
package net.quaritor.mobicontrol.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The snapshot items bound at the agent's start read the device (the agent's certificate as the SHA-1 of its
 * signature); partial items go every time, the others only when changed, and the snapshot id counts up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class SnapshotFromStartTest {

    private static MobiControlApplication app() {
        return (MobiControlApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * The broadcast is sticky, so a reader that registers for ACTION_BATTERY_CHANGED later still
     * gets the last one; with scale 100 the level is the percentage reported as Power.
     */
    private static void setBattery(final int level) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
    }

    /** The agent's snapshot, built afresh: its items (the agent version among them) read the device as set here. */
    private static BaseSnapshot snapshotFromInjector() {
        return app().getInjector().getInstance(EnterpriseSnapshot.class);
    }

    private static KeyValueString send(final BaseSnapshot snapshot) throws Exception {
        // update must run before serialize; it advances SnapshotID, which goes 0, 1, 2 over the
        // three sends below.
        snapshot.update();
        final SotiDataBuffer buffer = new SotiDataBuffer();
        snapshot.serialize(buffer);
        // The buffer's position sits after the written data, so it is rewound to 0 before reading
        // the string back.
        buffer.setPosition(0);
        return new KeyValueString(buffer.readString());
    }

    @Test
    public void snapshotCarriesDeviceValuesAndThenOnlyPartialAndChangedItems() throws Exception {
        setBattery(57);
        final WifiManager wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        final WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("OfficeNet");
        shadowOf(wifiInfo).setBSSID("00:11:22:33:44:55");
        shadowOf(wifiInfo).setRssi(-61);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        final TelephonyManager telephonyManager = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setNetworkOperatorName("Carrier One");
        shadowOf(telephonyManager).setIsNetworkRoaming(true);
        shadowOf(telephonyManager).setSimSerialNumber("8901260000000000001");
        shadowOf(telephonyManager).setImei("356938035643809");
        // The shadow counts 4096 bytes per block: 1000 blocks in total, 400 free, 300 available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 4_000_000_000L;
        memoryInfo.availMem = 1_500_000_000L;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        app().getInjector().getInstance(ConnectionSettings.class).setDeviceName("Front Desk");
        // The mutable package info lets the test set the agent's own version name, version code
        // and signature, which the snapshot reads.
        final PackageInfo agentPackage = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        agentPackage.versionName = "15.1.5";
        agentPackage.setLongVersionCode(2047);
        agentPackage.signatures = new Signature[] {new Signature("0a1b2c3d")};

        final BaseSnapshot snapshot = snapshotFromInjector();
        final KeyValueString first = send(snapshot);
        assertEquals(0, first.getInt("SnapshotID", -1));
        assertEquals(57, first.getInt("Power", -1));
        assertTrue(first.getBoolean("isCharging", false));
        assertEquals("OfficeNet", first.getString("SSID"));
        assertEquals("00:11:22:33:44:55", first.getString("BSSID"));
        assertEquals(-61, first.getInt("RSSI", 0));
        assertEquals("Carrier One", first.getString("Carrier"));
        assertTrue(first.getBoolean("InRoaming", false));
        assertEquals("8901260000000000001", first.getString("ICCID"));
        assertEquals("356938035643809", first.getString("IMEI"));
        // FreeSpace uses the 300 available blocks, not the 400 free ones: 300 × 4096 = 1,228,800
        // bytes.
        assertEquals(300L * 4096, first.getLong("FreeSpace", 0));
        // All 1000 blocks: 1000 × 4096 = 4,096,000 bytes.
        assertEquals(1000L * 4096, first.getLong("TotalSpace", 0));
        assertEquals(4_000_000_000L, first.getLong("TotalMem", 0));
        assertEquals(1_500_000_000L, first.getLong("FreeMem", 0));
        assertEquals(android.os.Build.MODEL, first.getString("Model"));
        assertEquals(android.os.Build.VERSION.SDK_INT, first.getInt("ApiLevel", 0));
        assertEquals("a1b2c3d4e5f60718", first.getString("SecureSettingsAndroidId"));
        assertEquals(android.os.Build.VERSION.RELEASE, first.getString("OSVersion"));
        assertEquals("Front Desk", first.getString("DeviceName"));
        // The expected value is 15 << 8 = 3840, ORed with 15, giving 3855.
        assertEquals(15 << 8 | 15, first.getInt("Version", 0));
        assertEquals(2047, first.getInt("Build", 0));
        // The expected digest is 40 uppercase hex digits with no separators.
        assertEquals("18FBA38853B92AE95C1B57884290A9652B66C7B0", first.getString("DeviceAgentCertificate"));

        // Nothing changed since the first send: isCharging is a partial item and goes again, while
        // Power and SSID are left out.
        final KeyValueString second = send(snapshot);
        assertEquals(1, second.getInt("SnapshotID", -1));
        assertTrue(second.containsKey("isCharging"));
        assertFalse(second.containsKey("Power"));
        assertFalse(second.containsKey("SSID"));

        // A changed level makes Power reappear in the next send, now 40, with SnapshotID 2.
        setBattery(40);
        final KeyValueString third = send(snapshot);
        assertEquals(2, third.getInt("SnapshotID", -1));
        assertEquals(40, third.getInt("Power", -1));
    }

    @Test
    public void missingSimAndSdCardGiveEmptyValues() throws Exception {
        final TelephonyManager telephonyManager = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // the second modem reports no IMEI, so its slot in the list stays empty
        shadowOf(telephonyManager).setActiveModemCount(2);
        shadowOf(telephonyManager).setImei(0, "356938035643809");
        // updateInternal returns the item values directly, with no serialize and read-back step.
        final KeyValueString values = snapshotFromInjector().updateInternal();
        // The limit -1 keeps trailing empty parts, so "356938035643809|" splits into two parts and
        // index 1 is "".
        assertEquals("", values.getString("IMEIS").split("\\|", -1)[1]);
        assertEquals("", values.getString("ICCID"));
        assertEquals("", values.getString("IMSINumber"));
        // With no SD card, TotalSD is 0, not the -1 fallback.
        assertEquals(0L, values.getLong("TotalSD", -1));
    }
}
