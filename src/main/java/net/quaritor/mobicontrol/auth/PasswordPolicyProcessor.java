/*
 * Applies the stored password policy to the device through the policy manager, and on wipe applies
 * the storage's default policy and then cleans the storage up. The reporting variants queue
 * doApply or doWipe through the self-purging task helper together with the AUTHENTICATION payload
 * type and the storage. Each applied policy passes through the synchronized applyPolicy, which
 * marks the current password as potentially insufficient when the new policy is stricter than the
 * active one. When device admin is enabled, and after startup, the stored policy is re-applied
 * without reporting, but only when the active system quality differs from the stored one.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.processor.BaseAdminReportingFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.processor.ReportingFeatureTaskExecutor;
import net.quaritor.mobicontrol.processor.SelfPurgingTaskHelper;
import net.quaritor.mobicontrol.reporting.PayloadType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class PasswordPolicyProcessor extends BaseAdminReportingFeatureProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(PasswordPolicyProcessor.class);

    private static final String METHOD_BEGIN_LOG = "begin";
    private static final String METHOD_END_LOG = "end";

    private final PasswordPolicyManager passwordPolicyManager;
    private final DeviceAdministrationManager deviceAdministrationManager;
    private final ActivePasswordSufficiencyChecker activePasswordSufficiencyChecker;
    /**
     * Typed as the interface, but the constructor injects a BasePasswordPolicyStorage and hands
     * the same instance to the superclass.
     */
    private final PasswordPolicyStorage passwordPolicyStorage;
    private final SelfPurgingTaskHelper selfPurgingTaskHelper;

    @Inject
    PasswordPolicyProcessor(final AdminContext context,
                            final PasswordPolicyManager passwordPolicyManager,
                            final BasePasswordPolicyStorage passwordPolicyStorage,
                            final ExecutionPipeline executionPipeline,
                            final DeviceAdministrationManager deviceAdministrationManager,
                            final ReportingFeatureTaskExecutor reportingFeatureTaskExecutor,
                            final ActivePasswordSufficiencyChecker activePasswordSufficiencyChecker,
                            final SelfPurgingTaskHelper selfPurgingTaskHelper) {
        super(context, executionPipeline, reportingFeatureTaskExecutor, passwordPolicyStorage);

        this.passwordPolicyManager = passwordPolicyManager;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.activePasswordSufficiencyChecker = activePasswordSufficiencyChecker;
        this.passwordPolicyStorage = passwordPolicyStorage;
        this.selfPurgingTaskHelper = selfPurgingTaskHelper;
    }

    public boolean isActivePasswordSufficient() throws PasswordPolicyException {
        // We can automatically assume the password is sufficient if we don't have a policy.
        return !passwordPolicyStorage.isPolicyAvailable()
                || deviceAdministrationManager.isAdminActive() && activePasswordSufficiencyChecker.isActivePasswordSufficient();

    }

    public PasswordPolicy getActivePolicy() throws PasswordPolicyException {
        return passwordPolicyManager.getActivePolicy();
    }

    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureProcessorException {
        LOGGER.debug(METHOD_BEGIN_LOG);
        super.wipe();
        LOGGER.debug(METHOD_END_LOG);
    }

    @Override
    protected PayloadType getPayloadType() {
        return PayloadType.AUTHENTICATION;
    }

    @Override
    public void applyWithReporting() {
        // The apply work runs as this::doApply through the helper rather than on the calling
        // thread.
        selfPurgingTaskHelper.submitTask(this::doApply, getPayloadType(), passwordPolicyStorage);
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        LOGGER.debug(METHOD_BEGIN_LOG);
        try {
            // Storage is read on every call, so the policy applied is whatever is stored at run
            // time.
            applyPolicy(passwordPolicyStorage.read());
        } catch (final PasswordPolicyException e) {
            // Wrapping under "auth" means callers only ever see FeatureProcessorException from
            // this path.
            throw new FeatureProcessorException("auth", e);
        }
        LOGGER.debug(METHOD_END_LOG);
    }

    @Override
    public void wipeWithReporting() {
        selfPurgingTaskHelper.submitTask(this::doWipe, getPayloadType(), passwordPolicyStorage);
    }

    @Override
    protected void doWipe() throws FeatureProcessorException {
        LOGGER.debug(METHOD_BEGIN_LOG);
        try {
            // The default is built and applied before cleanup; if applying it throws, cleanup is
            // skipped and the stored policy stays.
            applyPolicy(passwordPolicyStorage.createDefault());
            passwordPolicyStorage.cleanup();
        } catch (final PasswordPolicyException e) {
            throw new FeatureProcessorException("auth", e);
        }
        LOGGER.debug(METHOD_END_LOG);
    }

    @Override
    protected void doRollback() {
        LOGGER.debug("No implementation needed in current solution.");
    }

    /**
     * Synchronized so that the strictness comparison and the apply from task threads and message
     * handlers do not interleave on this processor.
     */
    protected synchronized void applyPolicy(final PasswordPolicy newPolicy) throws PasswordPolicyException {
        LOGGER.debug("begin - policy: {}", newPolicy);
        // The active policy has to be read before the manager applies the new one, or the
        // comparison would be against the new policy itself.
        final PasswordPolicy oldPolicy = getActivePolicy();
        if (newPolicy.isStricterThan(oldPolicy)) {
            LOGGER.debug("new policy: {} is stricter than oldPolicy: {}", newPolicy, oldPolicy);
            // This class only ever sets the flag to true; the new policy is applied below whether
            // or not it is stricter.
            activePasswordSufficiencyChecker.setPasswordPotentiallyInsufficient(true);
        }

        passwordPolicyManager.applyPolicy(newPolicy);
        LOGGER.debug(METHOD_END_LOG);
    }

    //password policy is cleared when device admin is disabled
    //we need re-enable it upon enabling device admin
    @Subscribe(@To("net.quaritor.mobicontrol.admin.onEnabled"))
    public void handleDeviceAdminOnEnabledMessage() throws MessageListenerException {
        LOGGER.debug("Device admin enabled. Perhaps policy was cleared before when disabled. Re-apply passwordPolicy if needed");
        reApplyFromMessage();
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup_ds_ready"))
    public void handlePostStartupDsReadyMessage() throws MessageListenerException {
        // When the helper returns true for the doApply task, the direct re-apply is skipped; on
        // false the stored policy is re-applied here without reporting.
        if (!selfPurgingTaskHelper.resubmitTaskIfStuckPending(this::doApply, getPayloadType(), passwordPolicyStorage)) {
            reApplyFromMessage();
        }
    }

    protected void reApplyWithoutReportingIfNeeded() throws PasswordPolicyException {
        // Only system quality is compared, so stored minimums that differ from the device's do not
        // by themselves trigger a re-apply.
        if (isActivePasswordPolicyDifferentFromStoragePolicy()) {
            applyPolicy(passwordPolicyStorage.read());
        }
    }

    private void reApplyFromMessage() throws MessageListenerException {
        try {
            reApplyWithoutReportingIfNeeded();
        } catch (PasswordPolicyException e) {
            LOGGER.debug("PasswordPolicyException on re-apply");
            // Rethrown so that the subscribing handler fails with MessageListenerException instead
            // of the policy exception.
            throw new MessageListenerException(e);
        }
    }

    private boolean isActivePasswordPolicyDifferentFromStoragePolicy() {
        // Example: active quality 2 and stored quality 2 give false, so nothing is re-applied even
        // if the stored minimum length has changed.
        final int systemQuality = passwordPolicyManager.getActiveSystemPasswordQuality();
        final int storageQuality = passwordPolicyStorage.read().getPasswordQuality().getSystemQuality();

        LOGGER.debug("systemQuality = {}, storageQuality = {}", systemQuality, storageQuality);
        return systemQuality != storageQuality;
    }

}
