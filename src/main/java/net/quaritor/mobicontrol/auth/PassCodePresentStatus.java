/*
 * Snapshot item that reports, under the name PasscodePresent, whether the device has a sufficient
 * active password under a policy that actually asks for one. Both conditions are read from the
 * device policy manager handler, and both are false whenever device admin is inactive.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DevicePolicyManagerHandler;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("squid:S1118")
public class PassCodePresentStatus extends SnapshotItem {
    static final String NAME = "PasscodePresent";
    private static final Logger LOGGER = LoggerFactory.getLogger(PassCodePresentStatus.class);

    private final DevicePolicyManagerHandler devicePolicyManagerHandler;

    @Inject
    public PassCodePresentStatus(DevicePolicyManagerHandler devicePolicyManagerHandler) {
        super();
        this.devicePolicyManagerHandler = devicePolicyManagerHandler;
    }

    @Override
    public void add(KeyValueString keyValueString) throws SnapshotItemException {
        // The short-circuit keeps isActivePasswordSufficient from being called while admin is
        // inactive.
        boolean isPasswordSysFileAvailable = devicePolicyManagerHandler.isAdminActive() && devicePolicyManagerHandler.isActivePasswordSufficient();
        // A requirement counts when minimum length is above 0 or quality is at least numeric, so
        // length 0 with a numeric quality still counts.
        boolean isPasswordSomethingSpecified = devicePolicyManagerHandler.isAdminActive() &&
                (devicePolicyManagerHandler.getPasswordMinimumLength() > 0 || devicePolicyManagerHandler.isPasswordQualityAtLeastNumeric());

        // PasscodePresent is true when the active password is sufficient and some password requirement is set
        LOGGER.debug(" **** PasscodePresent info: ****\n" +
                        "{isPasswordSysFileAvailable={}, isPasswordSomethingSpecified={} [quality={}, minLen={}]}",
                isPasswordSysFileAvailable, isPasswordSomethingSpecified,
                devicePolicyManagerHandler.isAdminActive() ? devicePolicyManagerHandler.getPasswordQuality() : -1,
                devicePolicyManagerHandler.isAdminActive() ? devicePolicyManagerHandler.getPasswordMinimumLength() : -1);

        // Only both conditions together give true; a sufficient password with no requirement set
        // reports false.
        keyValueString.addBoolean(NAME, isPasswordSysFileAvailable && isPasswordSomethingSpecified);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        // Returns true, so this item is included in partial snapshots as well.
        return true;
    }
}
