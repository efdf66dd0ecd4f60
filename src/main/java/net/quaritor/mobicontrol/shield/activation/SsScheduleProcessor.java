/*
 * Activates a component with a remote service and stores the returned license. It keeps a
 * repeating schedule whose period is the callback time the service returned. apply makes the first
 * activation, with one retry after a short wait, and throws if both attempts get no response. Each
 * later firing runs doHandleSchedule on the executor, which activates again and reschedules. A
 * per-component retry counter held by ssManager rises on each failed firing and resets on any
 * answer. Past five failures it reports lost contact and posts a featureWipe message, which
 * featureWipe handles for the matching feature name.
 */
package net.quaritor.mobicontrol.shield.activation;

import com.google.common.base.Optional;

import java.util.concurrent.Executor;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.BaseScheduleProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.schedule.IntervalSchedule;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.shield.BaseScheduleStorage;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.webserviceclient.SotiServicesManager;
import net.quaritor.mobicontrol.webserviceclient.SsAntivirusResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activates with SOTI Services, stores the returned license and schedules the next SOTI Services calls.
 * Concrete feature processors supply the component specific parts.
 */
public abstract class SsScheduleProcessor extends BaseScheduleProcessor<BaseScheduleStorage> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SsScheduleProcessor.class);
    private static final int MAX_RETRY = 5;
    /**
     * Added to the start time to give the end time of every interval schedule created here.
     */
    private static final long END_TIME = 315360000000L;
    /**
     * Pause in milliseconds between the two activation attempts in apply.
     */
    private static final int ACTIVATE_RETRY_PERIOD = 2000;
    /**
     * Scales the seconds passed to createSchedule into the schedule period, e.g. 3600 becomes
     * 3600000.
     */
    private static final long PERIOD_MULTIPLIER = 1000L;
    /**
     * Logged as the entry marker of apply and doHandleSchedule.
     */
    private static final String LOGGER_PACKAGE_NAME_FORMATTER_START = "begin"; // $NON-NLS-1$

    protected final SotiServicesManager ssManager;
    protected final MessageBus messageBus;
    private final DsMessageMaker dsMessageMaker;
    private final StringRetriever stringRetriever;
    private final Executor executor;

    protected SsScheduleProcessor(final Scheduler scheduler,
                                  final BaseScheduleStorage storage,
                                  final AdminContext adminContext,
                                  final ExecutionPipeline executionPipeline,
                                  final SotiServicesManager ssManager,
                                  final MessageBus messageBus,
                                  final DsMessageMaker dsMessageMaker,
                                  final StringRetriever stringRetriever,
                                  final Executor executor) {
        super(scheduler, storage, adminContext, executionPipeline);
        this.ssManager = ssManager;
        this.messageBus = messageBus;
        this.dsMessageMaker = dsMessageMaker;
        this.stringRetriever = stringRetriever;
        this.executor = executor;
    }

    @Override
    public void agentStart() throws FeatureProcessorException {
        LOGGER.debug("starting service to schedule SS callback");
        // Registering the schedule is submitted to the execution pipeline rather than done inline
        // in agentStart.
        getExecutionPipeline().submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                addSchedule();
            }
        });
    }

    @Override
    protected void handleSchedule() {
        LOGGER.debug("creating task to handle asynchronously");
        // Runs the activation request on the injected executor instead of on the thread that fired
        // the schedule.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doHandleSchedule();
            }
        });
    }

    @Override
    public synchronized void apply() throws FeatureProcessorException {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);

        // Subclass preparation runs before the retry counter is reset and before the first
        // activation.
        applyInternal();

        // Resets the counter for a fresh activation, so failed firings from earlier do not count
        // toward the wipe limit.
        ssManager.setRetryAttempts(getAntivirusComponent(), 0);
        // connect returns false only when no response came back. A response without a license
        // throws from connect instead, so only a missing response gets the second try.
        boolean failedInitialConnection = !connect();
        if (failedInitialConnection) {
            // wait 2 seconds before the second attempt
            sleep();
            if (!connect()) {
                LOGGER.error("- Unable to contact SOTI Services to activate antivirus");
                // Both attempts got no response, so the schedule and stored data are cleared
                // before the device error is sent and the exception is thrown.
                removeScheduleAndClean();
                messageBus.sendMessageAsync(dsMessageMaker.make(
                        createErrorMessage(stringRetriever.getSystemString(SystemString.FAILED_TO_CONTACT_SS)), McEvent.DEVICE_ERROR));
                throw new FeatureProcessorException(getFeatureName(), "Failed to contact SOTI Services");
            }
        }

        LOGGER.debug("- end");
    }

    private static void sleep() {
        try {
            // An interrupt ends the wait early and is only logged; the second attempt still runs.
            Thread.sleep(ACTIVATE_RETRY_PERIOD);
        } catch (InterruptedException e) {
            LOGGER.warn("", e);
        }
    }

    private boolean connect() throws FeatureProcessorException {
        // Returns true when a license was stored and the next call scheduled, and false when no
        // response arrived. It throws with the service's error message when a response held no
        // license.
        Optional<? extends SsAntivirusResponse> sendResponse = ssManager.activate(getAntivirusComponent());
        if (sendResponse.isPresent()) {
            SsAntivirusResponse response = sendResponse.get();
            if (scheduleSsCall(response)) {
                return true;
            }
            throw new FeatureProcessorException(getFeatureName(), response.getErrorMessage());
        }
        return false;
    }

    @Override
    public void wipe() throws FeatureProcessorException {
        doWipe();
    }

    @Override
    public void agentWipe() {
        // Nothing to do on agent wipe.
    }

    protected void doHandleSchedule() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        //Send request
        Optional<? extends SsAntivirusResponse> sendResponse = ssManager.activate(getAntivirusComponent());
        if (sendResponse.isPresent()) {
            SsAntivirusResponse response = sendResponse.get();
            // A response with neither a license nor an error message is treated like no response
            // and counts as a failed attempt.
            if (StringUtils.isBlank(response.getErrorMessage()) && StringUtils.isBlank(response.getLicense())) {
                handleRetry();
            } else {
                if (scheduleSsCall(response)) {
                    // Child license handling follows only when a license was stored.
                    scheduleChildLicenseTransmission();
                }
                // Any response carrying a license or an error resets the counter, including an
                // error response.
                ssManager.setRetryAttempts(getAntivirusComponent(), 0);
            }
        } else {
            handleRetry();
        }
        LOGGER.debug("end");
    }

    private void handleRetry() {

        // The stored count plus this failure. A stored 0 gives attempt 1; a stored 5 gives 6,
        // which exceeds 5 and wipes instead.
        int retryAttempt = ssManager.getRetryAttempts(getAntivirusComponent()) + 1;
        if (retryAttempt > 5) {
            lostContactDoWipe();
            return;
        }

        // Saved before rescheduling so the next firing continues the count.
        ssManager.setRetryAttempts(getAntivirusComponent(), retryAttempt);
        int reactivateRetryPeriod = ssManager.getReactivateRetryPeriod();

        LOGGER.error("Failed to contact SS, scheduling next retry for {} seconds. Num retries: {}", reactivateRetryPeriod, retryAttempt);
        // The format argument is the number of attempts left: attempt 1 reports 5 and attempt 5
        // reports 1.
        final String message = String.format(stringRetriever.getSystemString(SystemString.FAILED_TO_RECONNECT_SS), 6 - retryAttempt);
        messageBus.sendMessageAsync(dsMessageMaker.make(createErrorMessage(message), McEvent.DEVICE_ERROR));
        // Replaces the regular callback interval with the service's reactivate retry period.
        createAndAddNewSchedule(reactivateRetryPeriod);
    }

    private void lostContactDoWipe() {
        LOGGER.error("Contact to Soti Services has been lost, {} retries, wiping feature {}", MAX_RETRY, getFeatureName());
        messageBus.sendMessageAsync(dsMessageMaker.make(createErrorMessage(stringRetriever.getSystemString(SystemString.LOST_CONTACT_SS)), McEvent.DEVICE_ERROR));
        // The wipe is requested over the message bus and carried out by featureWipe.
        revokeProfile();
    }

    /**
     * Stores the license and schedules the next call when one was returned; otherwise reports the error.
     */
    private boolean scheduleSsCall(SsAntivirusResponse sendResponse) {

        // A non-blank license always wins; the error message is only used when the license is
        // blank.
        if (StringUtils.isNotBlank(sendResponse.getLicense())) {
            storeLicenseAndCreateSchedule(sendResponse);
            return true;

        } else {
            final String errorMessage = sendResponse.getErrorMessage();
            LOGGER.error("- SOTI Services did not authorize antivirus activation: {}", errorMessage);
            messageBus.sendMessageAsync(dsMessageMaker.make(createErrorMessage(errorMessage), McEvent.DEVICE_ERROR));
            // On an authentication failure the license is deleted, but a retry schedule is kept so
            // activation is attempted again.
            if (sendResponse.deviceCannotBeAuthenticated()) {
                final String authFailure = stringRetriever.getSystemString(SystemString.SERVICES_ACTIVATION_FAILED_VALIDATION_FAILURE);
                messageBus.sendMessageAsync(dsMessageMaker.make(authFailure, McEvent.CUSTOM_MESSAGE, LogLevel.WARN));
                deleteAvLicense();
                createAndAddNewSchedule(ssManager.getReactivateRetryPeriod());
                return false;
            }
            // Any other refusal removes the schedule and clears the stored data.
            removeScheduleAndClean();
        }
        return false;
    }

    private void storeLicenseAndCreateSchedule(SsAntivirusResponse sendResponse) {
        storeResponse(sendResponse);
        // next SOTI Services call time
        LOGGER.debug("scheduling next execution for: {} seconds", sendResponse.getCallBackSeconds());
        // The response's callback seconds become the period for later firings until another
        // response reschedules.
        createAndAddNewSchedule(sendResponse.getCallBackSeconds());
    }

    protected void createSchedule(long seconds) {

        // The schedule starts at the time from DateTimeUtils.getCMTime, and its period is the
        // given seconds times PERIOD_MULTIPLIER.
        long startTime = DateTimeUtils.getCMTime();
        BaseScheduleStorage scheduleStorage = getScheduleStorage();
        // Only saves the schedule; createAndAddNewSchedule follows the save with addSchedule.
        scheduleStorage.saveSchedule(new IntervalSchedule(scheduleStorage.getScheduleId(), startTime, startTime + END_TIME,
                (seconds * PERIOD_MULTIPLIER), true));
    }

    protected void createAndAddNewSchedule(long seconds) {
        createSchedule(seconds);
        // Runs after the save, so the schedule just written is in storage when addSchedule runs.
        addSchedule();
    }

    /**
     * Cleanup existing license data and SS schedule if exists.
     */
    public void removeScheduleAndClean() {
        // Unregisters the schedule first, then clean on the schedule storage clears its stored
        // data.
        removeSchedule();
        getScheduleStorage().clean();
    }

    public abstract boolean fetchLicenseIfRequired() throws LicenseActivationException;

    public abstract int getAntivirusComponent();

    protected abstract void applyInternal();

    public abstract String getFeatureName();

    /**
     * Stores the response information.
     */
    public abstract void storeResponse(SsAntivirusResponse response);

    protected abstract void deleteAvLicense();

    /**
     * Do custom routine for child license if necessary.
     */
    protected abstract void scheduleChildLicenseTransmission();

    private void revokeProfile() {
        try {
            // Sent synchronously. A bus failure is only logged, so in that case the lost-contact
            // path ends without a wipe.
            messageBus.sendMessage(Message.forDestinationAndAction("net.quaritor.mobicontrol.featureWipe", getFeatureName())); //$NON-NLS-1$
        } catch (MessageBusException e) {
            LOGGER.error("Failed to wipe feature: {}", getFeatureName(), e);
        }
    }

    private String createErrorMessage(String message) {
        // Prefixes the feature name, e.g. feature "X" and message "timeout" give "X: timeout".
        return getFeatureName() + ": " + message;
    }

    /**
     * Listen to request of profile wipe.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.featureWipe"))
    public void featureWipe(final Message message) {
        LOGGER.debug("begin");
        // Every subscriber to this destination receives the message; only a processor whose
        // feature name matches the action wipes.
        if (message.isSameAction(getFeatureName())) {
            try {
                LOGGER.debug("Removing schedule to activate with Soti Services, for: {}", getFeatureName());
                this.doWipe();
            } catch (final FeatureProcessorException e) {
                // A failed wipe is logged here and not passed back to the sender.
                LOGGER.error("Failed to wipe feature: {}", getFeatureName(), e);
            }
        }
        LOGGER.debug("end");
    }
}
