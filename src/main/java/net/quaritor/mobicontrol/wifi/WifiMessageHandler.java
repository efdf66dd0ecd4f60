/*
 * Reports each WiFi configuration result in three ways: a localized log line, an optional event
 * journal entry, and an asynchronous settings_changed broadcast with the SSID and the result. A
 * flag set by enableEventJournalReport and disableEventJournalReport decides whether journal
 * entries are written. A failed add or update also sends a device error message. doPostConfig is
 * the entry point and picks the success or failure path from the sign of the result.
 */
package net.quaritor.mobicontrol.wifi;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports results of WiFi configuration.
 */
public class WifiMessageHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(WifiMessageHandler.class);

    private final EventJournal journal;
    private final MessageBus messageBus;
    private final StringRetriever stringRetriever;
    private final DsMessageMaker dsMessageMaker;

    /**
     * Volatile, so a toggle made on one thread is seen by others calling doPostConfig; it starts
     * true, so journal reporting stays on until disabled.
     */
    private volatile boolean reportEventJournal = true;

    @Inject
    public WifiMessageHandler(
            final EventJournal journal,
            final MessageBus messageBus,
            final StringRetriever stringRetriever,
            final DsMessageMaker dsMessageMaker) {
        this.journal = journal;
        this.messageBus = messageBus;
        this.stringRetriever = stringRetriever;
        this.dsMessageMaker = dsMessageMaker;
    }

    public void enableEventJournalReport() {
        this.reportEventJournal = true;
    }

    public void disableEventJournalReport() {
        this.reportEventJournal = false;
    }

    public void doPostConfig(final WifiConfigMode mode, final String ssid, final int n) {
        // Zero and positive results count as success and negative results as failure; for example,
        // n = 0 takes the success path and n = -1 the failure path.
        if (n >= 0) {
            printWiFiPolicyStatusSuccess(ssid);
        } else {
            printWiFiPolicyStatusFailed(ssid, mode, n);
        }

        // broadcast the result of the WiFi settings change
        MessageData messageData = new MessageData();
        messageData.putString("SSID", ssid);
        messageData.putInt("result", n);
        messageBus.sendMessageAsync(
                Message.forDestinationAndAction("net.quaritor.mobicontrol.wifi.settings_changed", mode.name(), messageData));
    }

    protected void printWiFiPolicyStatusFailed(final String ssid, final WifiConfigMode mode, final int result) {
        final String errorMessage = stringRetriever.getSystemString(SystemString.STR_EVENTLOG_ACTION_WIFI_FAIL, ssid);
        LOGGER.info(errorMessage);

        if (reportEventJournal) {
            journal.errorEvent(errorMessage);
        }

        // only report general error to DS when adding or updating a WiFi config
        if (result < 0 && (mode == WifiConfigMode.WIFI_ADD || mode == WifiConfigMode.WIFI_UPDATE)) {
            String message = String.format("General failure while %s WiFi config {SSID=%s}",
                    mode == WifiConfigMode.WIFI_ADD ? "adding" : "updating", ssid);
            // For example, a failed add of SSID Office sends "General failure while adding WiFi
            // config {SSID=Office}" as a DEVICE_ERROR message.
            messageBus.sendMessageSilently(dsMessageMaker.make(message, McEvent.DEVICE_ERROR));
        }
    }

    protected void printWiFiPolicyStatusSuccess(final String ssid) {
        // The localized success text comes from the string retriever, with the SSID passed as its
        // argument.
        final String infoMessage = stringRetriever.getSystemString(SystemString.STR_EVENTLOG_ACTION_WIFI, ssid);
        LOGGER.info(infoMessage);

        if (reportEventJournal) {
            journal.infoEvent(infoMessage);
        }
    }
}
