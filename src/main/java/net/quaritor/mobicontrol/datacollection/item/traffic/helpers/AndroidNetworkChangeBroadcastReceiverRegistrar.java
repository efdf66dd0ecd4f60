/*
 * Turns the platform's connectivity and tethering broadcasts into updates of the shared
 * AndroidTemNetworkInfo and passes that object to the registered listeners. The platform receiver
 * is registered when the first listener arrives and unregistered when the last one leaves. The
 * listener set is guarded by this object's monitor. On each broadcast the receiver snapshots the
 * listeners, updates the network info from the intent, and then calls each listener outside the
 * lock.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.datacollection.item.traffic.AndroidTemNetworkInfo;
import net.quaritor.mobicontrol.network.ConnectivityManagerTypeRetriever;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers one receiver of the device's connectivity and tethering broadcasts shared by the listeners; each
 * broadcast updates the shared {@link AndroidTemNetworkInfo} once and hands it to every listener.
 */
@Singleton
public class AndroidNetworkChangeBroadcastReceiverRegistrar implements NetworkChangeBroadcastReceiverRegistrar {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidNetworkChangeBroadcastReceiverRegistrar.class);
    /**
     * The platform's tethering broadcast and its extra listing the interfaces tethered now.
     */
    static final String ACTION_TETHER_STATE_CHANGED = "android.net.conn.TETHER_STATE_CHANGED";
    static final String EXTRA_ACTIVE_TETHER = "tetherArray";

    private final Context context;
    private final AndroidTemNetworkInfo temNetworkInfo;
    private final ConnectivityManagerTypeRetriever typeRetriever;
    /**
     * A set, so a listener is held at most once; read and written only while holding this object's
     * monitor.
     */
    private final Set<NetworkChangeListener> listeners = new HashSet<>();
    private final BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final List<NetworkChangeListener> registered;
            synchronized (AndroidNetworkChangeBroadcastReceiverRegistrar.this) {
                // The copy is taken under the lock, so listeners may register or unregister during
                // the callbacks without disturbing the iteration, and the callbacks run without
                // the lock held.
                registered = new ArrayList<>(listeners);
            }
            // The network info is updated before any listener runs, so every listener sees the
            // state of this broadcast.
            onNetworkChange(intent);
            for (final NetworkChangeListener listener : registered) {
                listener.handleIntent(temNetworkInfo);
            }
        }
    };

    @Inject
    public AndroidNetworkChangeBroadcastReceiverRegistrar(final Context context,
                                                          final AndroidTemNetworkInfo temNetworkInfo,
                                                          final ConnectivityManagerTypeRetriever typeRetriever) {
        this.context = context;
        this.temNetworkInfo = temNetworkInfo;
        this.typeRetriever = typeRetriever;
    }

    @Override
    public synchronized void registerReceiver(final NetworkChangeListener listener) {
        // A repeated registration is ignored, so the platform receiver is never registered twice.
        if (listeners.contains(listener)) {
            return;
        }
        // Only the first listener registers the platform receiver; later ones just join the set.
        if (listeners.isEmpty()) {
            final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(ACTION_TETHER_STATE_CHANGED);
            context.registerReceiver(networkChangeReceiver, filter);
        }
        listeners.add(listener);
    }

    @Override
    public synchronized void unregisterReceiver(final NetworkChangeListener listener) {
        // remove returns false for a listener that was never registered, so such a call leaves the
        // platform receiver in place.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(networkChangeReceiver);
        }
    }

    @SuppressWarnings("deprecation")
    private void onNetworkChange(final Intent intent) {
        if (ACTION_TETHER_STATE_CHANGED.equals(intent.getAction())) {
            final List<String> tethered = intent.getStringArrayListExtra(EXTRA_ACTIVE_TETHER);
            // A missing or empty array of tethered interfaces counts as tethering being off.
            temNetworkInfo.onTetheringChange(tethered != null && !tethered.isEmpty());
            return;
        }
        android.net.NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        // When the broadcast carries no network info, the currently active network is read
        // instead; with no connectivity service the info stays null.
        if (info == null) {
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = manager == null ? null : manager.getActiveNetworkInfo();
        }
        // Null info makes both cellular and connected false, which clears both cellular flags.
        final boolean cellular = info != null && info.getType() == typeRetriever.getTypeMobile();
        final boolean connected = info != null && info.isConnected()
                && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        LOGGER.debug("network change: {}", info);
        temNetworkInfo.onConnectivityChange(cellular, connected);
    }
}
