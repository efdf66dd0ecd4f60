/*
 * Antivirus schedule processor that gates every step on the antivirus license. It reacts to
 * featureApply and featureWipe bus messages whose action is "AntivirusProtection", logging a
 * FeatureProcessorException rather than rethrowing it. Applying only reaches the base-class apply
 * when a license is available, and wiping removes the schedule and then clears its stored value.
 * When the schedule fires, handleSchedule queues a pipeline task that checks the license again:
 * with a license it runs the subclass job, without one it removes the schedule and sends a warning
 * message built from a localized system string.
 */
package net.quaritor.mobicontrol.shield;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.BaseScheduleProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusLicenseStorage;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public abstract class BaseShieldScheduleProcessor<T extends BaseScheduleStorage> extends BaseScheduleProcessor<T> {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(BaseShieldScheduleProcessor.class);

	/**
	 * Kept with its own type T so getScheduleStorage and doWipe can use the subclass storage
	 * directly; the same object is also passed to the base class.
	 */
	private final T scheduleStorage;
	private final AntivirusLicenseStorage antivirusLicenseStorage;
 	private final MessageBus messageBus;
	private final DsMessageMaker dsMessageMaker;
	private final StringRetriever stringRetriever;

	protected BaseShieldScheduleProcessor(final Scheduler scheduler,
			final T scheduleStorage, final AntivirusLicenseStorage antivirusLicenseStorage, MessageBus messageBus,
			AdminContext adminContext, DsMessageMaker dsMessageMaker, StringRetriever stringRetriever, ExecutionPipeline executionPipeline) {
		super(scheduler, scheduleStorage, adminContext, executionPipeline);

		this.scheduleStorage = scheduleStorage;
		this.antivirusLicenseStorage = antivirusLicenseStorage;
		this.messageBus = messageBus;
		this.dsMessageMaker = dsMessageMaker;
		this.stringRetriever = stringRetriever;
	}

	@Subscribe(@To("net.quaritor.mobicontrol.featureApply"))
	public void featureApply(Message m) {
		LOGGER.debug("begin");
		// Messages for any other action are ignored, so each feature processor only reacts to its
		// own apply.
		if (m.isSameAction("AntivirusProtection")) {
			try {
				doApply();
			} catch (FeatureProcessorException e) {
				LOGGER.error("Failed to apply antivirus schedule", e);
			}
		}
		LOGGER.debug("end");
	}

	@Subscribe(@To("net.quaritor.mobicontrol.featureWipe"))
	public void featureWipe(Message m) {
		LOGGER.debug("begin");
		if (m.isSameAction("AntivirusProtection")) {
			try {
				doWipe();
			} catch (FeatureProcessorException e) {
				LOGGER.error("Failed to wipe antivirus schedule", e);
			}
		}
		LOGGER.debug("end");
	}

	@Override
	protected void doWipe() throws FeatureProcessorException {
		LOGGER.debug("- begin");
		// The scheduler entry is removed first so nothing fires while the stored schedule is being
		// deleted.
		removeSchedule();
		this.scheduleStorage.clean();
		LOGGER.debug("- end");
	}

	@Override
	protected void doApply() throws FeatureProcessorException {
		LOGGER.debug("- begin");
		// Without a license the apply silently does nothing beyond logging, so no schedule is
		// registered.
		if (antivirusLicenseStorage.isLicenseAvailable()) {
			super.doApply();
		}
		LOGGER.debug("- end");
	}

	@Override
	protected T getScheduleStorage() {
		return this.scheduleStorage;
	}

	@Override
	protected void handleSchedule() {
		getExecutionPipeline().submit(new SimpleTask<Void, MobiControlException>() {
			@Override
			protected void executeInternal() throws MobiControlException {
				LOGGER.debug("$[run] - begin");
				// The license is rechecked each time the schedule runs, so a schedule applied
				// while licensed removes itself once the license is no longer available.
				if (antivirusLicenseStorage.isLicenseAvailable()) {
					LOGGER.debug("$[run] - license is active - can proceed");
					handleScheduleInternal();
				} else {
					// Removing the schedule before reporting stops further runs from repeating the
					// same warning.
					removeSchedule();
					sendLicenseIsNotActivatedToDs();
					LOGGER.error("$[run] - license not present");
				}
				LOGGER.debug("$[run] - end");
			}
		});
	}

	private void sendLicenseIsNotActivatedToDs() {
		// The warning uses the LICENSE_IS_NOT_ACTIVATED system string, the CUSTOM_MESSAGE event
		// and WARN level.
		Message message = this.dsMessageMaker.make(
				this.stringRetriever
						.getSystemString(SystemString.LICENSE_IS_NOT_ACTIVATED),
				McEvent.CUSTOM_MESSAGE, LogLevel.WARN);
		messageBus.sendMessageSilently(message);
	}

	/**
	 * Executes actual job logic.
	 */
	protected abstract void handleScheduleInternal();
}
