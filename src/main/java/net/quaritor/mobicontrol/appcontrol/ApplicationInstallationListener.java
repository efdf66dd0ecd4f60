package net.quaritor.mobicontrol.appcontrol;

/**
 * <p>
 * The {@link net.quaritor.mobicontrol.appcontrol.ApplicationInstallationListener} defines set of basic types
 * to notify commands about scheduled operations.
 * </p>
 *
 */
public interface ApplicationInstallationListener {
    /**
     * This method will be called whenever installation/update operations are finished.
     *
     * @param result {@code true} if application installed successfully, {@code false} otherwise
     */
    void onApplicationInstallationFinished(boolean result);

    /**
     * This method needs to be called when PendingAction associated with the operation is created
     */
    void onPendingAction();
}
