/*
 * Forwards Android broadcasts to the agent's message bus. Each received action is looked up in
 * DESTINATIONS. A match becomes one message to that destination, carrying the package name and the
 * replacing flag when the intent has them. The send is made inside the callback given to
 * InjectorUtils.getInjectorAsync. registerDynamic registers a fresh instance of this receiver for
 * six of the table's actions.
 */
package net.quaritor.mobicontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.google.common.collect.ImmutableMap;

import net.quaritor.mobicontrol.InjectorUtils;
import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns Android broadcasts into the BroadcastReceiver.* bus messages that the agent's subscribers wait for.
 */
public class BroadcastToBusReceiver extends BroadcastReceiver {
    private static final Logger LOGGER = LoggerFactory.getLogger(BroadcastToBusReceiver.class);
    /**
     * Key under which onReceive stores the data URI's scheme-specific part.
     */
    static final String PACKAGE_NAME = "package_name";

    /**
     * Action-to-destination table. The Wi-Fi state entry uses a literal destination string and the
     * SIM entry a literal action string; the other entries use constants.
     * ImmutableMap.Builder.build throws on a duplicate key, and this is a static initializer, so
     * the same action must not be listed twice or the class fails to load.
     */
    static final Map<String, String> DESTINATIONS = ImmutableMap.<String, String>builder()
            .put(Intent.ACTION_BOOT_COMPLETED, Messages.Destinations.BROADCAST_BOOT_COMPLETE)
            .put(ConnectivityManager.CONNECTIVITY_ACTION, Messages.Destinations.BROADCAST_NETWORK_STATE_CHANGED)
            .put(WifiManager.RSSI_CHANGED_ACTION, Messages.Destinations.BROADCAST_NETWORK_STATE_RSSI_CHANGED)
            .put(WifiManager.WIFI_STATE_CHANGED_ACTION, "net.quaritor.mobicontrol.BroadcastReceiver.WIFI_STATE_CHANGED_ACTION")
            .put("android.intent.action.SIM_STATE_CHANGED", Messages.Destinations.BROADCAST_SIM_STATE_CHANGED)
            .put(Intent.ACTION_SCREEN_ON, Messages.Destinations.BROADCAST_SCREEN_ON)
            .put(Intent.ACTION_SCREEN_OFF, Messages.Destinations.BROADCAST_SCREEN_OFF)
            .put(Intent.ACTION_USER_PRESENT, Messages.Destinations.BROADCAST_USER_PRESENT)
            .put(Intent.ACTION_SHUTDOWN, Messages.Destinations.BROADCAST_SHUTDOWN)
            .put(Intent.ACTION_PACKAGE_ADDED, Messages.Destinations.BROADCAST_PACKAGE_INSTALLED)
            .put(Intent.ACTION_PACKAGE_REMOVED, Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED)
            .put(Intent.ACTION_PACKAGE_CHANGED, Messages.Destinations.BROADCAST_PACKAGE_CHANGED)
            .put(Intent.ACTION_MEDIA_MOUNTED, Messages.Destinations.BROADCAST_MEDIA_MOUNTED)
            .put(Intent.ACTION_MEDIA_UNMOUNTED, Messages.Destinations.BROADCAST_MEDIA_UNMOUNTED)
            .put(Intent.ACTION_MEDIA_SCANNER_FINISHED, Messages.Destinations.BROADCAST_MEDIA_SCAN_COMPLETED)
            .build();

    /**
     * Registers for the broadcasts that Android delivers only to receivers registered at run time.
     */
    public static void registerDynamic(final Context context) {
        // Every action added here must also be a key of DESTINATIONS, or onReceive logs it as
        // unexpected and drops it.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Each call registers another receiver instance with the context. Call it once per
        // context: calling it twice posts every matching broadcast to the bus twice.
        context.registerReceiver(new BroadcastToBusReceiver(), filter);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null action, or one missing from the table, gives null, because ImmutableMap.get
        // returns null for a null key instead of throwing.
        final String destination = DESTINATIONS.get(intent.getAction());
        if (destination == null) {
            LOGGER.warn("unexpected broadcast {}", intent.getAction());
            return;
        }
        final MessageData data = new MessageData();
        // For a package broadcast the data is a package: URI, so package:com.example.app stores
        // com.example.app. Any other broadcast that has a data URI also stores its scheme-specific
        // part under the same key.
        if (intent.getData() != null && intent.getData().getSchemeSpecificPart() != null) {
            data.putString(PACKAGE_NAME, intent.getData().getSchemeSpecificPart());
        }
        // The flag is stored only when the intent carries EXTRA_REPLACING, as package added and
        // removed broadcasts do during an update. Subscribers can then tell a missing flag from
        // false.
        if (intent.hasExtra(Intent.EXTRA_REPLACING)) {
            data.putBoolean("isReplacing", intent.getBooleanExtra(Intent.EXTRA_REPLACING, false));
        }
        final Message message = Message.forDestinationAndData(destination, data);
        // The message is built before the callback. The send happens inside the callback, which
        // can run after onReceive has returned.
        InjectorUtils.getInjectorAsync(injector -> injector.getInstance(MessageBus.class).sendMessageSilently(message));
    }
}
