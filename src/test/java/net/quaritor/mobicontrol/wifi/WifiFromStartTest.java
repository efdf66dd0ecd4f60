/*
 * Checks the Wi-Fi path from stored settings to the platform's configured-network list, using
 * Robolectric's shadow Wi-Fi manager as the observable result. Each test writes indexed network
 * keys into the Wifi settings section, then runs script commands through the injector's executor.
 * Each test polls, because networks appear asynchronously. The first test follows one set of
 * networks through apply, MAC randomization and wipe. The second stores a CA certificate in both
 * certificate storages and checks that the EAP network receives it. In both tests, device-owner
 * status and the Wi-Fi system feature are set before any command runs.
 */
package net.quaritor.mobicontrol.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static net.quaritor.mobicontrol.AgentTestSupport.waitFor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.cert.CertificateDataStorage;
import net.quaritor.mobicontrol.cert.CertificateHelper;
import net.quaritor.mobicontrol.cert.CertificateMetadata;
import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * "apply wifi" adds the stored networks (open, WPA2-PSK, PEAP behind a proxy) to the device's configured
 * networks; "disable_mac_randomization 1" gives them the device MAC; "apply wifi wipe" removes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
@SuppressWarnings("deprecation")
public class WifiFromStartTest {
    @Test
    public void appliedNetworksAreConfiguredAndWipeRemovesThem() throws Exception {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        final Injector injector = app.getInjector();
        AgentTestSupport.becomeDeviceOwner(app);
        // Declares the Wi-Fi feature on the shadow package manager, so a feature check sees it
        // present.
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        // Three networks at indexes 0 to 2. The trailing digit of each key picks the network it
        // belongs to.
        put(settings, "Count", "3");
        put(settings, "SSID0", "Guest");
        // As the assertions below show, these mode and type values produce an open network, a
        // pre-shared-key network, and a PEAP network with MSCHAPV2 as its phase 2.
        put(settings, "M0", "0");
        put(settings, "SSID1", "Office");
        put(settings, "M1", "2");
        put(settings, "PW1", "secret123");
        put(settings, "SSID2", "Corp");
        put(settings, "M2", "6");
        put(settings, "PT2", "8");
        put(settings, "IDM2", "3");
        put(settings, "UN2", "alice");
        put(settings, "PW2", "pa55");
        // Proxy keys are set for the third network only. The assertion further down checks that
        // the host ends up on that network's HTTP proxy.
        put(settings, "ProxyMode2", "2");
        put(settings, "ProxyHost2", "proxy.corp.test");
        put(settings, "ProxyPort2", "3128");
        final ScriptExecutor executor = injector.getInstance(ScriptExecutor.class);

        assertEquals(ScriptResult.OK, executor.execute("apply wifi"));
        // Applying is asynchronous, so the test waits until all three networks are listed before
        // indexing them.
        waitFor(() -> wifiManager.getConfiguredNetworks().size() == 3);
        final Map<String, WifiConfiguration> networks = new HashMap<>();
        for (final WifiConfiguration network : wifiManager.getConfiguredNetworks()) {
            // Indexed by SSID as the platform stores it, wrapped in double quotes; hence the
            // quoted keys used below.
            networks.put(network.SSID, network);
        }
        assertTrue(networks.get("\"Guest\"").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        // The pre-shared key is likewise stored wrapped in quotes.
        assertEquals("\"secret123\"", networks.get("\"Office\"").preSharedKey);
        final WifiConfiguration corp = networks.get("\"Corp\"");
        assertEquals(WifiEnterpriseConfig.Eap.PEAP, corp.enterpriseConfig.getEapMethod());
        assertEquals(WifiEnterpriseConfig.Phase2.MSCHAPV2, corp.enterpriseConfig.getPhase2Method());
        assertEquals("alice", corp.enterpriseConfig.getIdentity());
        // The proxy gets its own wait rather than relying on the count wait above.
        waitFor(() -> proxyHostOf(wifiManager, "\"Corp\"") != null);
        assertEquals("proxy.corp.test", proxyHostOf(wifiManager, "\"Corp\""));

        // The MAC command runs only after the Wi-Fi settings storage lists all three SSIDs.
        waitFor(() -> injector.getInstance(WifiSettingsStorage.class).readSSIDList().size() == 3);
        assertEquals(ScriptResult.OK, executor.execute("disable_mac_randomization 1"));
        for (final WifiConfiguration network : wifiManager.getConfiguredNetworks()) {
            // The SSID serves as the assertion message, naming the network whose setting differs.
            assertEquals(network.SSID, WifiConfiguration.RANDOMIZATION_NONE, network.getMacRandomizationSetting());
        }

        assertEquals(ScriptResult.OK, executor.execute("apply wifi wipe"));
        // The wait ends only when the configured-network list is empty.
        waitFor(() -> wifiManager.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void eapNetworkGetsTheStoredCaCertificateItNames() throws Exception {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        final Injector injector = app.getInjector();
        AgentTestSupport.becomeDeviceOwner(app);
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        final byte[] caData;
        // readAllBytes consumes the whole resource stream before try-with-resources closes it.
        try (InputStream in = getClass().getResourceAsStream("/net/quaritor/mobicontrol/cert/test-ca.pem")) {
            caData = in.readAllBytes();
        }
        // stored as the certificate manager stores a certificate it installed
        final CertificateMetadata ca = CertificateHelper.fromRawData(caData, null).get();
        injector.getInstance(CertificateMetadataStorage.class).addCertificate(ca);
        injector.getInstance(CertificateDataStorage.class).storeData(ca, caData, "");
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        put(settings, "Count", "1");
        put(settings, "SSID0", "Corp");
        put(settings, "M0", "6");
        put(settings, "PT0", "8");
        put(settings, "IDM0", "3");
        put(settings, "UN0", "alice");
        put(settings, "PW0", "pa55");
        // The network names its CA by issuer and serial number. The serial comes from the parsed
        // metadata, so it matches the stored certificate.
        put(settings, "CaCertIssuer0", "Test Root CA");
        put(settings, "CaCertSn0", ca.getSerialNumber());

        assertEquals(ScriptResult.OK, injector.getInstance(ScriptExecutor.class).execute("apply wifi"));
        waitFor(() -> wifiManager.getConfiguredNetworks().size() == 1);
        // Compares a certificate built from the same PEM bytes with the one on the configured
        // network.
        assertEquals(CertificateHelper.createCertificate(caData),
                wifiManager.getConfiguredNetworks().get(0).enterpriseConfig.getCaCertificate());
    }

    /**
     * Returns the proxy host of the first network with this quoted SSID that has an HTTP proxy, or
     * null if none does yet. The null return is what lets the caller poll.
     */
    private static String proxyHostOf(final WifiManager wifiManager, final String ssid) {
        for (final WifiConfiguration network : wifiManager.getConfiguredNetworks()) {
            if (ssid.equals(network.SSID) && network.getHttpProxy() != null) {
                return network.getHttpProxy().getHost();
            }
        }
        return null;
    }

    /**
     * Writes one key into the Wifi settings section as a string value.
     */
    private static void put(final SettingsStorage settings, final String key, final String value) {
        settings.setValue(StorageKey.forSectionAndKey("Wifi", key), StorageValue.fromString(value));
    }
}
