/*
 * Applies each incoming password policy through the password policy manager while keeping a copy
 * of the policy in a preference. Before each apply, the incoming policy is compared with the
 * cached one. When nothing is cached or the new policy is stricter, the sufficiency checker is
 * told the current password may fall short, and the new policy replaces the cache.
 */
package net.quaritor.mobicontrol.auth;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.processor.ReportingFeatureTaskExecutor;
import net.quaritor.mobicontrol.processor.SelfPurgingTaskHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Password policy processor that caches the applied policy and marks the active password
 * as potentially insufficient whenever a stricter policy arrives.
 */
public final class Android81OnlyPasswordPolicyProcessor extends PasswordPolicyProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(Android81OnlyPasswordPolicyProcessor.class);

    /**
     * These are the same objects handed to the superclass, kept here because applyPolicy calls
     * them directly.
     */
    private final PasswordPolicyPreference passwordPolicyPreference;
    private final ActivePasswordSufficiencyChecker activePasswordSufficiencyChecker;
    private final PasswordPolicyManager passwordPolicyManager;

    @Inject
    Android81OnlyPasswordPolicyProcessor(final AdminContext context,
                            final PasswordPolicyManager passwordPolicyManager,
                            final BasePasswordPolicyStorage basePasswordPolicyStorage,
                            final ExecutionPipeline executionPipeline,
                            final DeviceAdministrationManager deviceAdministrationManager,
                            final ReportingFeatureTaskExecutor reportingFeatureTaskExecutor,
                            final ActivePasswordSufficiencyChecker activePasswordSufficiencyChecker,
                            final PasswordPolicyPreference passwordPolicyPreference,
                            final SelfPurgingTaskHelper selfPurgingTaskHelper) {
        super(context,
                passwordPolicyManager,
                basePasswordPolicyStorage,
                executionPipeline,
                deviceAdministrationManager,
                reportingFeatureTaskExecutor,
                activePasswordSufficiencyChecker,
                selfPurgingTaskHelper);
        this.passwordPolicyManager = passwordPolicyManager;
        this.passwordPolicyPreference = passwordPolicyPreference;
        this.activePasswordSufficiencyChecker = activePasswordSufficiencyChecker;
    }

    /**
     * Synchronized so the read, compare and save of the cached policy cannot interleave between
     * two calls on this instance.
     */
    @Override
    protected synchronized void applyPolicy(final PasswordPolicy policy) throws PasswordPolicyException {
        LOGGER.debug("begin - policy: {}", policy);

        // Save the new policy when nothing is cached yet or the new policy is stricter than the cached one
        Optional<PasswordPolicy> cachedPolicy = passwordPolicyPreference.read();
        // An absent cache yields or(true). A present cache yields isStricterThan, which is true if
        // any single field is higher. For example, cached length 4 and new length 6 gives true
        // even when the new policy asks for fewer letters.
        if (cachedPolicy.transform(policy::isStricterThan).or(true)) {
            LOGGER.debug("new policy: {} is stricter than cashedPolicy: {}", policy, cachedPolicy.orNull());
            activePasswordSufficiencyChecker.setPasswordPotentiallyInsufficient(true);

            LOGGER.debug("Cashing new policy: {}", policy);
            passwordPolicyPreference.save(policy);
        }

        // Runs on every call, including when the new policy is looser and the cache keeps the
        // older entry.
        passwordPolicyManager.applyPolicy(policy);
        LOGGER.debug("end");
    }

}
