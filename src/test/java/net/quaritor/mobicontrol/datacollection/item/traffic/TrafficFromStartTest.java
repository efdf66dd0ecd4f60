/*
 * Drives cellular traffic monitoring from the agent's start to its first database row. The
 * sandboxed connectivity service reports an active, connected mobile network with cellular
 * transport and fixed mobile byte counters. A TEM rule for the cellular traffic collector is
 * written with the shared writeRule helper and started by post_startup. The test then keeps
 * broadcasting the network change until tem_audit_log holds the device-total row, and checks that
 * the row carries the counters set here.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.datacollection.DataCollectionFromStartTest;
import net.quaritor.mobicontrol.datacollection.item.NetTrafficCellularCollector;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.sql.SqlQueryResult;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * A TEM rule on cellular traffic starts the traffic monitor; the device's report of a cellular network
 * coming up takes the baseline traffic snapshot, recorded in tem_audit_log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class TrafficFromStartTest {
    @Test
    @SuppressWarnings("deprecation")
    public void cellularNetworkChangeRecordsTrafficSnapshot() throws Exception {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        final Injector injector = app.getInjector();
        final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected TYPE_MOBILE network info; the same object becomes the active network and the
        // broadcast extra below.
        final NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        final NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        // Capabilities with cellular transport are attached to the active network, so both the
        // network info and the capabilities report cellular.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // These counters, 5000 received and 700 sent, are the values expected in the audit row.
        ShadowTrafficStats.setMobileRxBytes(5000);
        ShadowTrafficStats.setMobileTxBytes(700);

        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        // A retention setting for the audit log, stored before the rule starts.
        settings.setValue(StorageKey.forSectionAndKey("TemAudit", "keepDataDays"), StorageValue.fromInt(7));
        DataCollectionFromStartTest.writeRule(injector, "TEM", NetTrafficCellularCollector.ID);
        injector.getInstance(MessageBus.class)
                .sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.lifecycle.post_startup"));

        final DatabaseHelper database = injector.getInstance(DatabaseHelper.class);
        // the collector starts on the engine's thread: the change is reported until the monitor has taken it
        final long deadline = System.currentTimeMillis() + 5000;
        long[] cellular = readCellularAudit(database);
        // Each round resends the change, runs the main looper, sleeps 50 ms and reads the table
        // again, for at most five seconds.
        while (cellular == null && System.currentTimeMillis() < deadline) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile));
            // Delivers the broadcast to receivers on the main looper.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            cellular = readCellularAudit(database);
        }
        assertTrue("a baseline snapshot is recorded", cellular != null);
        assertEquals(5000, cellular[0]);
        assertEquals(700, cellular[1]);
    }

    /** rx and tx of the device's cellular total (pseudo uid -1), or null */
    private static long[] readCellularAudit(final DatabaseHelper database) {
        final SqlQueryResult result = database.getDatabase().query("tem_audit_log", new String[] {"rx", "tx"},
                "app_id = ?", new String[] {"-1"}, null, null, null);
        try {
            // Only the first matching row is read; with no row, or a null result, null is
            // returned.
            return result != null && result.moveToNextRow() ? new long[] {result.getLong(0), result.getLong(1)} : null;
        } finally {
            // The finally block closes the result even when reading a column throws.
            if (result != null) {
                result.close();
            }
        }
    }
}
