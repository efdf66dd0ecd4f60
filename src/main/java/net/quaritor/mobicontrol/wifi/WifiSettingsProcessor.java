/*
 * Applies the Wi-Fi networks held in WifiSettingsStorage: each is added, or updated when a network
 * with its SSID exists, and then its proxy is set. It records the SSIDs it configured so that
 * later runs and wipes can delete them. apply deletes the previous list first when storage asks to
 * remove all, configures each stored network, deletes previous SSIDs that were neither configured
 * nor failed, and stores the new list. Every add, update and delete is reported through
 * WifiMessageHandler. An agent wipe message on the bus starts wipeAsync.
 */
package net.quaritor.mobicontrol.wifi;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.processor.AsyncReportingFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.processor.ReportingFeatureTaskExecutor;
import net.quaritor.mobicontrol.reporting.PayloadType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies the stored Wi-Fi networks ("apply wifi"): each is added, or updated when a network with its SSID is
 * already configured, with its proxy. The SSIDs the agent configured are kept, so that networks dropped from
 * the payload, or all of them when the payload says "Remove", and all of them on wipe are deleted again.
 */
@Subscriber
public class WifiSettingsProcessor extends AsyncReportingFeatureProcessor {
    public static final String FEATURE_NAME = "wifi";
    private static final Logger LOGGER = LoggerFactory.getLogger(WifiSettingsProcessor.class);

    private final WifiSettingsStorage storage;
    private final WiFiManager wifiManager;
    private final WifiProxyManager proxyManager;
    private final WifiMessageHandler messageHandler;

    @Inject
    public WifiSettingsProcessor(final WifiSettingsStorage storage,
                                 final WiFiManager wifiManager,
                                 final WifiProxyManager proxyManager,
                                 final WifiMessageHandler messageHandler,
                                 final ExecutionPipeline pipeline,
                                 final ReportingFeatureTaskExecutor reportingFeatureTaskExecutor) {
        super(storage, reportingFeatureTaskExecutor, pipeline);
        this.storage = storage;
        this.wifiManager = wifiManager;
        this.proxyManager = proxyManager;
        this.messageHandler = messageHandler;
    }

    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe() {
        wipeAsync();
    }

    @Override
    protected PayloadType getPayloadType() {
        return PayloadType.WIFI;
    }

    @Override
    public void apply() throws FeatureProcessorException {
        // This check runs before storage is read, so on an unsupported device the stored SSID list
        // stays as it was.
        if (!wifiManager.isWifiSupported()) {
            throw new FeatureProcessorException(FEATURE_NAME, "Wi-Fi is not supported on this device");
        }
        final List<String> previous = storage.readSSIDList();
        final List<String> configured = new ArrayList<>();
        final List<String> failed = new ArrayList<>();
        // In remove-all mode the old networks go first. Stored networks with the same SSIDs are
        // then added afresh rather than updated, as long as the deletion succeeded.
        if (storage.shouldRemoveAll()) {
            deleteNetworks(previous);
        }
        for (int index = 0; index < storage.size(); index++) {
            final String ssid = storage.getSsid(index);
            try {
                if (applyNetwork(storage.get(index))) {
                    configured.add(ssid);
                } else {
                    failed.add(ssid);
                }
            } catch (WifiEncryptionException | WifiProxyException | IllegalArgumentException e) {
                LOGGER.error("Failed to configure Wi-Fi network {}", ssid, e);
                failed.add(ssid);
            }
        }
        // Example: previous is [A, B, C], A is configured and B fails, so dropped is [C] and only
        // C is deleted. A failed SSID is left on the device.
        final List<String> dropped = new ArrayList<>(previous);
        dropped.removeAll(configured);
        dropped.removeAll(failed);
        // In remove-all mode the previous networks were already deleted above, so the dropped ones
        // are not deleted a second time.
        if (!storage.shouldRemoveAll()) {
            deleteNetworks(dropped);
        }
        // A failed SSID that still has an access point stays in the stored list, so a later run or
        // wipe can still remove it.
        for (final String ssid : failed) {
            if (wifiManager.findAccessPoint(ssid).isPresent() && !configured.contains(ssid)) {
                configured.add(ssid);
            }
        }
        storage.storeSSIDList(configured);
        // The list is stored before the exception is thrown, so a failing run still records what
        // it left on the device.
        if (!failed.isEmpty()) {
            throw new FeatureProcessorException(FEATURE_NAME, "Failed to configure Wi-Fi networks " + failed);
        }
    }

    private boolean applyNetwork(final WifiSettings settings) throws WifiProxyException {
        final AccessPointConfiguration existing = wifiManager.findAccessPoint(settings.getSsid());
        // The mode is fixed before the call, so the post-config message says add or update even
        // when the returned id turns out to be invalid.
        final WifiConfigMode mode = existing.isPresent() ? WifiConfigMode.WIFI_UPDATE : WifiConfigMode.WIFI_ADD;
        final int networkId = existing.isPresent()
                ? wifiManager.updateAccessPoint(settings, existing)
                : wifiManager.addAccessPoint(settings);
        messageHandler.doPostConfig(mode, settings.getSsid(), networkId);
        // doPostConfig has already been told about the attempt. An id below MIN_VALID_NETWORK_ID
        // means the add or update failed, and the proxy is not set.
        if (networkId < WiFiNetworkConstants.MIN_VALID_NETWORK_ID) {
            return false;
        }
        if (settings.getProxyMode() != WifiProxyMode.NONE) {
            // A proxy failure is thrown as WifiProxyException, which apply counts as a failure of
            // this network.
            proxyManager.configureWifiProxy(networkId, settings, false);
        }
        return true;
    }

    @Override
    public void rollback() {
        /* do nothing */
    }

    @Override
    public void wipe() {
        // Networks are deleted before storage is cleared, because the stored SSID list is the only
        // record of which networks to remove.
        deleteNetworks(storage.readSSIDList());
        storage.clear();
    }

    private void deleteNetworks(final List<String> ssids) {
        for (final String ssid : ssids) {
            final AccessPointConfiguration accessPoint = wifiManager.findAccessPoint(ssid);
            // Short-circuit: deleteAccessPoint is called only for an access point that was found,
            // so get below is reached only then.
            final boolean deleted = accessPoint.isPresent() && wifiManager.deleteAccessPoint(accessPoint);
            LOGGER.debug("Wi-Fi network {} deleted: {}", ssid, deleted);
            if (deleted) {
                messageHandler.doPostConfig(WifiConfigMode.WIFI_DELETE, ssid, accessPoint.get().getNetworkId());
            }
        }
    }
}
