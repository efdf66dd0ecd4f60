package net.quaritor.mobicontrol.packager;

/**
 * Represents the strategy with no effect for enabling and disabling application verification.
 */
public class NoopDisableAppVerificationStrategy implements DisableAppVerificationStrategy {

    /**
     * Both methods do nothing, so callers can invoke them unconditionally.
     */
    @Override
    public void disableAppVerification() {

    }

    @Override
    public void enableAppVerificationIfRequired() {

    }
}
