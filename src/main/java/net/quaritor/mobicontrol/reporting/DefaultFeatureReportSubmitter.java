/*
 * Sends stored feature reports to the server and waits for the server to acknowledge them.
 * sendPendingReports posts a send attempt onto the handler. The attempt resends the ids still held
 * in DsReportedIdStorage, or else takes the ready descriptors, sends them inside that storage's
 * lock, records their ids and starts the ack timer. An ERROR_MESSAGE_RECEIVED with error 0 counts
 * as the ack: it stops the timer, deletes the acknowledged reports and schedules the next batch,
 * while a non-zero error cuts the running timer to three seconds. If no ack arrives, the timer
 * fires and triggers a resend; a disconnect stops the timer, and a wipe clears all stored state.
 */
package net.quaritor.mobicontrol.reporting;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.quaritor.android.IHandler;
import net.quaritor.comm.CommMessageSender;
import net.quaritor.comm.CommScriptStatusMsg;
import net.quaritor.comm.ServerCode;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.comm.executor.SingleCoreExecutor;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.util.func.collections.Iter;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves pending reports from storage and asynchronously tries to send them to server.
 * Only one request/reply is in operation at a time.
 * If server does not ack reports (message with success reply) at least {@link #DEFAULT_MIN_TIMEOUT} ms from last run,
 * reports are sent again.
 * Here we also cancel resending when the agent disconnects from server.
 */
@Subscribe({@To("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED"),
        @To("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"),
        @To("net.quaritor.mobicontrol.agentWipe")})
public class DefaultFeatureReportSubmitter implements FeatureReportSubmitter, MessageListener {

    // Floor for the ack wait, 300000 ms (five minutes); computeTimeOut uses the pulse timeout
    // instead when that is larger.
    private static final int DEFAULT_MIN_TIMEOUT = 300 * 1000;
    // Number of failed attempts allowed before sending gives up until the ack timer fires; see the
    // trace in sendPendingReportsInternal.
    static final int MAX_RETRY_ATTEMPTS = 15;
    // Delay step per retry: the nth retry is posted 100 * n ms later.
    private static final long RETRY_DELAY = 100L;
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultFeatureReportSubmitter.class);
    // Wait applied to a running ack timer when the server replies with an error, so the batch is
    // resent after 3000 ms instead of the full timeout.
    static final long DS_ERROR_TIMEOUT = TimeUnit.SECONDS.toMillis(3);
    // Matches descriptors whose status is UNDEFINED; a single match blocks the whole batch.
    private static final Predicate<FeatureReportDescriptor> INCONSISTENT_REPORT_MATCHER =
            value -> value.getFeatureStatus() == FeatureConfigurationStatus.UNDEFINED;
    private final FeatureReportStorage storage;

    private final HardwareInfo hardwareInfo;
    private final SocketConnectionSettings socketConnectionSettings;
    private final ReportAckTimer reportAckTimer;
    private final DsReportedIdStorage dsReportedIdStorage;
    private final CommMessageSender commMessageSender;
    private final MessageBus messageBus;
    private final IHandler handler;

    // Counts consecutive failed send attempts and scales the posting delay. It is written only in
    // sendPendingReportsInternal and goes back to 0 once a batch is sent or given up.
    private int retryCounter;

    @Inject
    public DefaultFeatureReportSubmitter(
            final HardwareInfo hardwareInfo,
            final DsReportedIdStorage dsReportedIdStorage,
            final FeatureReportStorage storage,
            final SocketConnectionSettings socketConnectionSettings,
            final CommMessageSender commMessageSender,
            @SingleCoreExecutor final ScheduledExecutorService executorService,
            final MessageBus messageBus,
            final IHandler handler) {
        this.hardwareInfo = hardwareInfo;
        this.dsReportedIdStorage = dsReportedIdStorage;
        this.storage = storage;
        this.socketConnectionSettings = socketConnectionSettings;
        this.commMessageSender = commMessageSender;
        this.messageBus = messageBus;
        this.handler = handler;
        // Built here rather than injected; when it expires, it calls back into this instance's
        // cancelReportTimer and sendPendingReports.
        this.reportAckTimer = new ReportAckTimer(executorService);
    }

    @Override
    public void sendPendingReports() {
        LOGGER.debug("Scheduling reporting");
        // The delay is 0 on a first attempt, then 100 ms, 200 ms and so on as retryCounter grows,
        // so retries back off linearly.
        handler.postDelayed(this::sendPendingReportsInternal, RETRY_DELAY * retryCounter);
    }

    private void sendPendingReportsInternal() {
        // A running timer means a batch was sent and is waiting for an ack or for expiry, and both
        // of those call sendPendingReports again, so this attempt simply ends.
        if (isReportTimerRunning()) {
            LOGGER.info("Ack timer is running, simply return");
            return;
        }

        final List<FeatureReportDescriptor> readyToSendDescriptor = getReadyToSendReport();
        final Optional<FeatureReportDescriptor> inconsistentReportOptional = Iter.of(readyToSendDescriptor).findFirst(INCONSISTENT_REPORT_MATCHER);

        // The attempt ends with no retry and no timer, so the next attempt waits for another call
        // to sendPendingReports, such as a connect or an ack.
        if (inconsistentReportOptional.isPresent()) {
            LOGGER.error("Inconsistent report state {} ", inconsistentReportOptional.get().toString());
            return;
        }

        LOGGER.info("List of descriptors to send: {}", readyToSendDescriptor);
        LOGGER.info("Ack timer is running: {}", isReportTimerRunning());
        if (readyToSendDescriptor.isEmpty()) {
            return;
        }

        // tryRunLocked returns false both when sending fails and when another caller holds the
        // lock, so both cases take the retry path below.
        final boolean isSentNow = dsReportedIdStorage.tryRunLocked(sendReports(readyToSendDescriptor));
        final boolean isExceededMaxAmountOfRetries = retryCounter >= MAX_RETRY_ATTEMPTS;

        // Trace: attempts run with retryCounter 0 through 15. After the 16th failure the counter
        // is 15, so the code resets it and starts the ack timer instead of retrying; the retries
        // waited 100 + 200 + ... + 1500 = 12000 ms in total.
        if (!isSentNow && !isExceededMaxAmountOfRetries) {
            retryCounter++;
            LOGGER.info("Sending failed and increase the try Counter to : {}", retryCounter);
            sendPendingReports();
            return;
        }

        retryCounter = 0;
        final int timeOutMs = computeTimeOut();
        // The timer is started on failure too, so once MAX_RETRY_ATTEMPTS is used up, the next
        // attempt comes from the timer expiring after timeOutMs.
        startReportTimer(timeOutMs);
        if (isSentNow) {
            LOGGER.debug("Sent report, and starting timer");
        } else {
            LOGGER.warn("Sending report failed {} times. Give up sending ANY feature reports for now and try again in {} ms.",
                    MAX_RETRY_ATTEMPTS, timeOutMs);
        }
    }

    private void handleAckFromDs(Message message) {
        // Error code 0 is taken as the server's acknowledgement of the last batch.
        final ServerCode serverCode = ServerCode.fromMessageData(message.getExtraData());
        if (serverCode.getError() == 0) {
            cancelReportTimer();
            // Clearing the acknowledged ids is what lets getReadyToSendReport move on to new
            // descriptors; the purge is posted on the handler before the next send is scheduled.
            purgeDeliveredReports();
            sendPendingReports();
            notifyReportStatusUpdate();
        } else {
            LOGGER.debug("Got error from DS: {}, run timer in {}ms", serverCode.getMeaning(), DS_ERROR_TIMEOUT);
            // Has no effect if no ack timer is running, for example after a disconnect has
            // cancelled it.
            reportAckTimer.changeTimeOut(DS_ERROR_TIMEOUT);
        }
    }

    private void notifyReportStatusUpdate() {
        messageBus.sendMessageAsync("net.quaritor.mobicontrol.FEATURE_REPORT_UPDATE");
    }

    private List<FeatureReportDescriptor> getReadyToSendReport() {
        // Stored ids mean an earlier batch was sent but never acknowledged, so that same batch is
        // rebuilt and resent instead of a new one.
        if (dsReportedIdStorage.isEmpty()) {
            return storage.getReadyToSendDescriptors();
        }

        final Collection<String> ids = dsReportedIdStorage.getIds();
        return storage.getDescriptorsFromId(ids);
    }


    @Override
    public void receive(Message message) {
        // A wipe drops the pending reports and the unacknowledged ids, and stops the timer so no
        // resend follows.
        if (message.isSameDestination("net.quaritor.mobicontrol.agentWipe")) {
            cancelReportTimer();
            storage.clear();
            dsReportedIdStorage.clean();
        } else if (isConnectedMessage(message)) {
            LOGGER.info("Got CONNECTED msg and will scheduleResendReports");
            // Reconnecting starts a send attempt, which resends any unacknowledged ids first.
            sendPendingReports();
        } else if (isDisconnectedMessage(message)) {
            LOGGER.info("Got DISCONNECTED msg and will cancelReportTimer");
            // Only the timer stops; the stored ids stay and are resent after the next connect.
            cancelReportTimer();
        } else if (message.isSameDestination("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED")) {
            handleAckFromDs(message);
        }
    }

    @Override
    public void filterAlreadySentReports(final Set<String> uuids) {
        // Changes the caller's set: every id that was sent and still awaits an ack is removed from
        // it.
        uuids.removeAll(dsReportedIdStorage.getIds());
    }

    protected void sendReport(Collection<FeatureReportDescriptor> descriptors) throws IOException {
        final CommScriptStatusMsg msg = prepareCommScriptStatusMsg(descriptors);
        // A false result becomes an IOException, so sendReports handles it like any other send
        // error.
        if (!commMessageSender.sendMessage(msg)) {
            throw new IOException("Report not successfully sent to server");
        }
    }

    protected void purgeDeliveredReports() {
        // Runs on the handler. getIdsAndClearStorage blocks until the DsReportedIdStorage lock is
        // free, then exactly the ids it cleared are deleted from the report storage.
        handler.post(() -> {
            final Collection<String> ids = dsReportedIdStorage.getIdsAndClearStorage();
            LOGGER.info("Clearing reports: {}", ids);
            storage.deleteByIds(ids);
        });
    }

    boolean isReportTimerRunning() {
        return reportAckTimer.isTimerRunning();
    }

    void cancelReportTimer() {
        reportAckTimer.cancel();
    }

    void startReportTimer(int timeOutMs) {
        reportAckTimer.startTimer(timeOutMs);
    }

    //region Message bus message conditions
    private static boolean isConnectedMessage(final Message message) {
        return message.isSameDestinationAndAction("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED",
                "connected");
    }

    private static boolean isDisconnectedMessage(final Message message) {
        return message.isSameDestinationAndAction("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED",
                "disconnected");
    }
    //endregion

    Callable<Boolean> sendReports(final Collection<FeatureReportDescriptor> descriptors) {
        // This callable runs while holding DsReportedIdStorage's permit, which store needs: store
        // writes nothing unless the permit is taken.
        return () -> {
            try {
                sendReport(descriptors);
                Set<String> reportIds = Iter.of(descriptors)
                        .map(FeatureReportDescriptor::getId)
                        .toSet();
                // Ids are recorded only after a successful send; these are the ids
                // getReadyToSendReport resends until they are acknowledged.
                dsReportedIdStorage.store(reportIds);
                return true;
            } catch (IOException e) {
                // Stops any running ack timer; sendPendingReportsInternal then either retries or
                // starts a fresh timer.
                cancelReportTimer();
                LOGGER.error("Failed to send status report", e);
                return false;
            }
        };
    }

    private CommScriptStatusMsg prepareCommScriptStatusMsg(final Iterable<FeatureReportDescriptor> descriptors) {
        // Each message carries the device id from HardwareInfo and every descriptor in the batch.
        final CommScriptStatusMsg msg = new CommScriptStatusMsg(hardwareInfo.getAndroidDeviceId());
        for (FeatureReportDescriptor descriptor : descriptors) {
            msg.addReportMessage(descriptor);
        }
        msg.setNotify();
        return msg;
    }

    private int computeTimeOut() {
        // Example: a pulse timeout of 600000 gives 600000, while 60000 gives the 300000 floor.
        return Math.max(socketConnectionSettings.getPulseTimeout(), DEFAULT_MIN_TIMEOUT);
    }

    // A single periodic task that fires when no ack arrived in time. All its state is guarded by
    // this object's monitor, because the executor thread and callers of the outer class both touch
    // it.
    private class ReportAckTimer {

        private final ScheduledExecutorService executorService;
        /**
         * True between startTimer and cancel; the outer class reads it to know whether a batch is
         * waiting for an ack.
         */
        private boolean isTimerRunning;
        private long timeOut;
        /**
         * Set only when a new schedule starts, so a later startTimer call while the timer runs
         * keeps the original start.
         */
        private long startTime;
        @SuppressWarnings("FieldCanBeLocal")
        ScheduledFuture<?> scheduledFuture;

        ReportAckTimer(final ScheduledExecutorService executorService) {
            this.executorService = executorService;
            this.isTimerRunning = false;
        }

        synchronized void cancel() {
            if (isTimerRunning) {
                // Passing true lets a running task be interrupted; cancel is also reached from
                // inside reportAfterTimeOut through cancelReportTimer.
                scheduledFuture.cancel(true);
                isTimerRunning = false;
            }
        }

        synchronized boolean isTimerRunning() {
            return isTimerRunning;
        }

        synchronized void startTimer(final long timeOut) {
            // Stored even when the timer is already running: the existing schedule keeps its
            // period, but reportAfterTimeOut compares the elapsed time against this new value.
            this.timeOut = timeOut;
            if (!isTimerRunning) {
                startTime = System.currentTimeMillis();
                // Fixed-delay schedule whose first run comes after timeOut ms; later runs matter
                // only when the elapsed check below is not yet met.
                scheduledFuture = executorService.scheduleWithFixedDelay(this::reportAfterTimeOut,
                        timeOut, timeOut, TimeUnit.MILLISECONDS);
                isTimerRunning = true;
            }
        }

        synchronized void changeTimeOut(final long newTimeOut) {
            if (isTimerRunning) {
                // Restarting instead of adjusting resets startTime, so with DS_ERROR_TIMEOUT the
                // resend fires 3000 ms after the error reply, however much of the old wait was
                // left.
                cancel();
                startTimer(newTimeOut);
            }
        }

        private synchronized void reportAfterTimeOut() {
            final long currentTime = System.currentTimeMillis();
            final long delta = currentTime - startTime;
            // Skips any run that comes before timeOut has passed since startTime, for example when
            // timeOut grew through startTimer while the schedule kept its old period. On expiry
            // the timer stops before resending, because sendPendingReportsInternal does nothing
            // while the timer runs.
            if (delta >= timeOut) {
                cancelReportTimer();
                sendPendingReports();
            }
        }
    }
}
