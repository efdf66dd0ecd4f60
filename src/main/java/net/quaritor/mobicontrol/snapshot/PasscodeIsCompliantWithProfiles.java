package net.quaritor.mobicontrol.snapshot;

import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.auth.PasswordPolicyException;
import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Reports whether the active passcode is sufficient for the device password policy.
 * <p>
 * @see PasswordPolicyProcessor#isActivePasswordSufficient()
 */
public class PasscodeIsCompliantWithProfiles extends SnapshotItem {
	@VisibleForTesting
	static final String NAME = "PasscodeIsCompliantWithProfiles";
    private final PasswordPolicyProcessor passwordPolicyProcessor;

    /**
	 * Constructs a new instance.
	 *
	 * @param passwordPolicyProcessor Used to know if the password is sufficient for the specified device password
	 *                                policy
	 */
	@Inject
	public PasscodeIsCompliantWithProfiles(final PasswordPolicyProcessor passwordPolicyProcessor) {
        this.passwordPolicyProcessor = passwordPolicyProcessor;
	}

	@Override
	public void add(final KeyValueString kvs) throws SnapshotItemException {
		boolean activePasswordSufficient;
		// The key is added inside the try, so nothing is written when the policy check fails. The
		// policy exception is wrapped as SnapshotItemException, so callers handle one failure type
		// for all items.
		try {
			activePasswordSufficient = passwordPolicyProcessor.isActivePasswordSufficient();
			kvs.addBoolean(NAME, activePasswordSufficient);
        } catch (PasswordPolicyException e) {
			throw new SnapshotItemException(e);
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}
}
