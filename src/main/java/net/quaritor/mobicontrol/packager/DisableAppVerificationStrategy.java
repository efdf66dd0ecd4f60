package net.quaritor.mobicontrol.packager;

/**
 * The strategy to disable or enable verification of packages of an application.
 */
public interface DisableAppVerificationStrategy {

    /**
     * Disable verification of packages of an application.
     */
    void disableAppVerification();

    /**
     * Enable verification of packages of an application if it needed.
     */
    void enableAppVerificationIfRequired();
}
